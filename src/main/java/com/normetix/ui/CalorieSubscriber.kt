/*
 * On subscription, reads the total calories burnt on the handler's selected date for the session
 * user and emits that single value.
 */
package com.normetix.ui

import com.normetix.DB.BaseDB

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class CalorieSubscriber(private val handler: WorkoutAddedHandler) :
    ObservableOnSubscribe<Double> {
    override fun subscribe(it: ObservableEmitter<Double>) {
        // Lazily open the database the first time it is needed
        if (handler.dbHelper.element == null) {
            // The handler's shared reference is filled here, so later subscriptions reuse the same
            // database instance.
            handler.dbHelper.element = BaseDB.getInstance(handler.home.activity!!)
        }
        // A null activity, session or user throws here, and Observable.create passes that to
        // onError.
        handler.dbHelper.element!!.userWorkoutDAO().getTotalCaloriesBurntByDate(
            handler.selectedDate,
            handler.home.appSession!!.user!!.id.toString()
        ).apply {
            it.onNext(this)
        }
    }


}
