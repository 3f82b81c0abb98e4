/*
 * Function1 error handler that prints the Throwable's stack trace and returns Unit.
 */
package com.normetix.ui

import kotlin.Unit

internal object InsertFoodDataErrorHandler : Function1<Throwable, Unit> {
    override operator fun invoke(p1: Throwable) {
        p1.printStackTrace()
    }
}
