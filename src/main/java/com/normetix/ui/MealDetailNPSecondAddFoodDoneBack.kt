package com.normetix.ui

/**
 * Leaves the screen by simulating back; the activity must still be attached.
 */
internal class MealDetailNPSecondAddFoodDoneBack(private val callback: MealDetailNPSecondAddFoodDone) : Runnable {
    override fun run() {
        callback.np.activity!!.onBackPressed()
    }
}
