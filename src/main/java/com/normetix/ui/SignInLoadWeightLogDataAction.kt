/*
 * Inserts the list of weight log rows given at construction on the IO scheduler. It then logs, on
 * the main thread, how many row ids the insert returned. It is a function taking an Int, so it can
 * run as the next step after a previous emission.
 */
package com.normetix.ui

import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWeight
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

internal class SignInLoadWeightLogDataAction(
    private val signIn: SignIn,
    private val dbHelper: BaseDB?,
    private val dataList: ArrayList<DBUserWeight>
) : (Int) -> Unit {
    /**
     * The Int argument is ignored; only dataList decides what gets inserted.
     */
    override fun invoke(it: Int) {
        Observable.create(object : ObservableOnSubscribe<List<Long>> {
            override fun subscribe(it: ObservableEmitter<List<Long>>) {
                // Each returned id matches one inserted row, so the log shows the row count.
                val inserted = dbHelper!!.userWeightDAO().addAllWeightLog(dataList)
                it.onNext(inserted)
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onNext = { insertedIds ->
                    signIn.log(
                        signIn.javaClass.name,
                        "weight log inserted : ${insertedIds.size}"
                    )
                }
            )
    }
}
