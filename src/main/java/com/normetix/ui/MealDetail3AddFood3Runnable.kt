package com.normetix.ui

internal class MealDetail3AddFood3Runnable(
    private val outer: MealDetail3AddFood3
) : Runnable {
    /**
     * Runs after the delay; detail.activity must still be non-null then.
     */
    override fun run() {
        outer.detail.activity!!.onBackPressed()
    }
}
