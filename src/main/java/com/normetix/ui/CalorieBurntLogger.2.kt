/*
 * Success callback that logs the day's burnt-calorie total and passes it to Home2.
 */
package com.normetix.ui

class CalorieBurntLogger(private val handler: WorkoutAddedHandler) : (Double) -> Unit {

    override fun invoke(d: Double) {
        handler.home.log(handler.home.javaClass.name, "Calorie burnt today $d")
        handler.home.setCalorieBurnData(d)
    }
}
