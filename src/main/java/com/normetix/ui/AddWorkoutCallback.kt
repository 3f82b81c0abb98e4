/*
 * Builds the callback Home runs after a workout is saved. Each call logs the new id, then on an IO
 * thread sums the user's calories burnt for selectedDate and passes the total to
 * setCalorieBurnData on the main thread.
 */
package com.normetix.ui

import com.normetix.DB.BaseDB

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

// After a workout is saved, reloads the calories burnt on the selected date.
fun Home.AddWorkoutCallback(dbHelper: Ref.ObjectRef<BaseDB?>): (Long) -> Unit =
    {
        log(javaClass.name, "workout added: $it")
        Observable.create<Double> {
            // The ObjectRef is shared with the caller, so the database fetched here on first use
            // is reused by later calls.
            if (dbHelper.element == null)
                dbHelper.element = BaseDB.getInstance(activity!!)

            it.onNext(
                dbHelper.element!!.userWorkoutDAO()
                    .getTotalCaloriesBurntByDate(selectedDate, appSession!!.user!!.id.toString())
            )
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = {
                it.printStackTrace()
            },
            onNext = {
                log(javaClass.name, "Calorie burnt today $it")
                setCalorieBurnData(it)
            }
        )
    }
