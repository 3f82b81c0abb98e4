/*
 * Runs on each added workout id: logs the id, then reloads the selected day's burnt-calorie total
 * for Home2. dbHelper is a shared mutable reference, so the lazily opened database persists across
 * calls.
 */
package com.normetix.ui

import com.normetix.DB.BaseDB
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class WorkoutAddedHandler(
    val home: Home2,
    val dbHelper: Ref.ObjectRef<BaseDB?>,
    val selectedDate: String?
) : (Long) -> Unit {

    override fun invoke(l: Long) {
        home.log(
            home.javaClass.name, "workout added: $l"
        )
        // The query runs on the io scheduler. Results reach CalorieBurntLogger on the main thread.
        val caloriePerDay = Observable.create(DailyCalorieSubscribe(this)).subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
        caloriePerDay.subscribeBy(
            onError = WorkoutAddedErrorLogger(),
            onNext = CalorieBurntLogger(this)
        )
    }
}
