package com.normetix.ui

internal class MealDetail3AddFood6Runnable(
    private val outer: MealDetail3AddFood6
) : Runnable {
    /**
     * Runs after the delay; does nothing if detail.activity is null by then.
     */
    override fun run() {
        outer.detail.activity?.onBackPressed()
    }
}
