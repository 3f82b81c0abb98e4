/*
 * Handles a Throwable from checking a workout by only printing its stack trace.
 */
package com.normetix.ui

object CheckWorkoutErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }

}
