/*
 * Observable source that emits one value: the calories burnt on the handler's selected date for
 * the session user. It reads them from the database held in the handler's shared reference.
 */
package com.normetix.ui

import com.normetix.DB.BaseDB
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class DailyCalorieSubscribe(private val handler: WorkoutAddedHandler) : ObservableOnSubscribe<Double> {

    override fun subscribe(it: ObservableEmitter<Double>) {
        // Open the database lazily on first use
        if (handler.dbHelper.element == null) {
            // Storing it in the shared ref lets later subscriptions reuse this instance.
            handler.dbHelper.element = BaseDB.getInstance(handler.home.activity!!)
        }
        // If the session or user is null, the !! throws, and Rx passes that to onError.
        it.onNext(
            handler.dbHelper.element!!.userWorkoutDAO().getTotalCaloriesBurntByDate(
                handler.selectedDate,
                handler.home.appSession!!.user!!.id.toString()
            )
        )
    }
}
