/*
 * Error callback that prints the given throwable's stack trace, nothing else.
 */
package com.normetix.ui

internal object MealDetail3AddFood5 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
