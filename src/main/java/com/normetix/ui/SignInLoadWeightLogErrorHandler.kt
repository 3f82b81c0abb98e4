/*
 * Prints the stack trace of any Throwable it receives and does nothing else.
 */
package com.normetix.ui

internal object SignInLoadWeightLogErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
