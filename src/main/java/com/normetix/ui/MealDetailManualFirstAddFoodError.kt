/*
 * Error callback for the first food add; only prints the stack trace.
 */
package com.normetix.ui

internal object MealDetailManualFirstAddFoodError : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
