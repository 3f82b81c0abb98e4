/*
 * Logs a received calorie total through Home, then passes the same value to Home's
 * setCalorieBurnData.
 */
package com.normetix.ui

class CalorieBurntLogger(private val handler: WorkoutAddedHandler) : (Double) -> Unit {
    override fun invoke(it: Double) {
        handler.home.log(handler.home.javaClass.name,"Calorie burnt today $it")
        handler.home.setCalorieBurnData(it)
    }

}
