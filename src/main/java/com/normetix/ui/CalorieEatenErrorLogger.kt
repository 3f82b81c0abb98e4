/*
 * Error callback that prints any received throwable's stack trace, nothing more.
 */
package com.normetix.ui

class CalorieEatenErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
