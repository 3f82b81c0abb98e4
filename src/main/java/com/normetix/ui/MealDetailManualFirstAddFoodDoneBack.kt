package com.normetix.ui

/**
 * Leaves the screen by simulating back; the activity must still be attached.
 */
internal class MealDetailManualFirstAddFoodDoneBack(private val callback: MealDetailManualFirstAddFoodDone) : Runnable {
    override fun run() {
        callback.manual.activity!!.onBackPressed()
    }
}
