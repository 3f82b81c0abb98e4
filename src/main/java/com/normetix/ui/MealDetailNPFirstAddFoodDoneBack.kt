package com.normetix.ui

/**
 * Leaves the screen by simulating back; the activity must still be attached.
 */
internal class MealDetailNPFirstAddFoodDoneBack(private val callback: MealDetailNPFirstAddFoodDone) : Runnable {
    override fun run() {
        callback.np.activity!!.onBackPressed()
    }
}
