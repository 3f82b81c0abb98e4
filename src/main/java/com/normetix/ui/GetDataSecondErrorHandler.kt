/*
 * Handles a Throwable from the second data load by only printing its stack trace.
 */
package com.normetix.ui

object GetDataSecondErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
