/*
 * Stateless singleton callback printing any received Throwable's stack trace.
 */
package com.normetix.ui

object CheckWorkoutErrorLogger :Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
