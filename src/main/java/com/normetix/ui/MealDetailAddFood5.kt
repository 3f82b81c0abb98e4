/*
 * Error callback that prints the given throwable's stack trace, nothing else.
 */
package com.normetix.ui

internal object MealDetailAddFood5 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
