package com.normetix.ui

/**
 * Leaves the screen by simulating back when the activity is still attached.
 */
internal class MealDetailManualFirstAddFoodDoneBack(private val callback: MealDetailManualFirstAddFoodDone) : Runnable {
    override fun run() {
        callback.manual.activity?.onBackPressed()
    }
}
