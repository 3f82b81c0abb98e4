package com.normetix.ui

/**
 * Leaves the screen by simulating back; the activity must still be attached.
 */
internal class MealDetailManualSecondAddFoodDoneBack(private val callback: MealDetailManualSecondAddFoodDone) :
    Runnable {
    override fun run() {
        callback.manual.activity!!.onBackPressed()
    }
}
