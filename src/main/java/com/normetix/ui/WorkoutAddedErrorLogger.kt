/*
 * Serves as WorkoutAddedHandler's onError, printing the stack trace.
 */
package com.normetix.ui

class WorkoutAddedErrorLogger : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
