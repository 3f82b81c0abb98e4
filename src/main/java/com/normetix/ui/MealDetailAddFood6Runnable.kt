package com.normetix.ui

internal class MealDetailAddFood6Runnable(
    private val outer: MealDetailAddFood6
) : Runnable {
    /**
     * Runs after the delay; detail.activity must still be non-null then.
     */
    override fun run() {
        outer.detail.activity!!.onBackPressed()
    }
}
