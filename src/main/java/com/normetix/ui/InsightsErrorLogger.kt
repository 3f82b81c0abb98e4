package com.normetix.ui

/**
 * Prints the stack trace only; nothing is rethrown or shown to the user.
 */
class InsightsErrorLogger : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
