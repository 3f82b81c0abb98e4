package com.normetix.ui

internal class MealDetailAddFood6Runnable(
    private val outer: MealDetailAddFood6
) : Runnable {
    /**
     * Runs after the delay; does nothing if detail.activity is null by then.
     */
    override fun run() {
        outer.detail.activity?.onBackPressed()
    }
}
