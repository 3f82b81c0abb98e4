/*
 * Reacts to a newly added workout id by logging it. It then recomputes the selected day's total
 * calories burnt off the main thread and hands the total to Home. The database handle lives in a
 * shared ObjectRef that is filled on first use, so callers sharing that ref reuse one instance.
 */
package com.normetix.ui

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import com.normetix.DB.BaseDB

import kotlin.jvm.internal.Ref

class WorkoutAddedHandler(val home: Home, val dbHelper: Ref.ObjectRef<BaseDB?>) : Function1<Long, Unit> {
    // The day that CalorieSubscriber and DailyCalorieSubscribe query
    val selectedDate get() = home.selectedDate

    override fun invoke(it: Long) {
        with(home) { log(javaClass.name, "workout added: $it") }
        Observable.create<Double> {

           // Lazy init runs on the io thread and needs Home's activity attached. If the activity
           // is missing, the thrown exception reaches onError and is printed.
           if (dbHelper.element==null) {
                dbHelper.element = BaseDB.getInstance(home.activity!!)
            }

            it.onNext(
                dbHelper.element!!.userWorkoutDAO()
                    .getTotalCaloriesBurntByDate(home.selectedDate, home.appSession!!.user!!.id.toString())
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy (onError = {
                it.printStackTrace()
            }, onNext = {
                with(home) {
                    // Runs on the main thread because of observeOn, so setCalorieBurnData can
                    // update views.
                    log(javaClass.name, "Calorie burnt today $it")
                    setCalorieBurnData(it)
                }
            })
    }
}
