package com.normetix.ui

internal class MealDetailAddFood3Runnable(
    private val outer: MealDetailAddFood3
) : Runnable {
    /**
     * Runs after the delay; detail.activity must still be non-null then.
     */
    override fun run() {
        outer.detail.activity!!.onBackPressed()
    }
}
