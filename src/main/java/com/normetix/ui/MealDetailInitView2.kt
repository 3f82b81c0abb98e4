/*
 * Error callback that prints the given throwable's stack trace, nothing else.
 */
package com.normetix.ui

internal object MealDetailInitView2 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
