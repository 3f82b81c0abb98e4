/*
 * Reacts to an added workout id by logging it and then loading that date's calorie total through
 * CalorieSubscriber. The total goes to CalorieBurntLogger, and errors go to
 * WorkoutAddedErrorHandler. The dbHelper holder is shared with CalorieSubscriber, which opens the
 * database into it on first use.
 */
package com.normetix.ui

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

import com.normetix.DB.BaseDB

class WorkoutAddedHandler(
    val home: Home,
    val dbHelper: Ref.ObjectRef<BaseDB>,
    val selectedDate: String
) :
    (Long) -> Unit {
    override fun invoke(p1: Long) {
        home.log(home.javaClass.name, "workout added: $p1")

        // subscribeOn runs the database query off the main thread, and observeOn brings the result
        // back to it before Home is updated.
        Observable.create(CalorieSubscriber(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .apply {
                subscribeBy(
                    onError = WorkoutAddedErrorHandler,
                    onNext = CalorieBurntLogger(this@WorkoutAddedHandler)
                )
            }
    }

}
