package com.normetix.ui

internal class MealDetailAddFood3Runnable(
    private val outer: MealDetailAddFood3
) : Runnable {
    /**
     * Runs after the delay; does nothing if detail.activity is null by then.
     */
    override fun run() {
        outer.detail.activity?.onBackPressed()
    }
}
