/*
 * A singleton error callback that only prints the throwable's stack trace.
 */
package com.normetix.ui

object WorkoutAddedErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        p1.printStackTrace()
    }

}
