/*
 * Deletes every stored weight log entry when subscribed, then emits the Int that the DAO delete
 * call returns.
 */
package com.normetix.ui

import com.normetix.DB.BaseDB
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SignInDeleteWeightLogSubscriber(
    private val dbHelper: BaseDB?
) : ObservableOnSubscribe<Int> {
    override fun subscribe(it: ObservableEmitter<Int>) {
        it.onNext(dbHelper!!.userWeightDAO().deleteAllWeightLog())
    }
}
