package com.normetix.ui

/**
 * Leaves the screen by simulating back when the activity is still attached.
 */
internal class MealDetailManualSecondAddFoodDoneBack(private val callback: MealDetailManualSecondAddFoodDone) :
    Runnable {
    override fun run() {
        callback.manual.activity?.onBackPressed()
    }
}
