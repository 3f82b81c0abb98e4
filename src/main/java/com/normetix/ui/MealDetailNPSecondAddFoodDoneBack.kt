package com.normetix.ui

/**
 * Leaves the screen by simulating back; does nothing once the activity is detached.
 */
internal class MealDetailNPSecondAddFoodDoneBack(private val callback: MealDetailNPSecondAddFoodDone) : Runnable {
    override fun run() {
        callback.np.activity?.onBackPressed()
    }
}
