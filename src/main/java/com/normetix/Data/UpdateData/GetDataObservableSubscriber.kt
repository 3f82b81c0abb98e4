/*
 * Wraps a Retrofit call as an RxJava source: each subscription enqueues the call asynchronously,
 * and GetDataObservableCallback forwards the response or failure to the emitter.
 */
package com.normetix.Data.UpdateData

import com.normetix.util.Data.Retrofit.Model.Result

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import retrofit2.Call

internal class GetDataObservableSubscriber(val model: UpdateDataModel,var callRetrofit: Call<Result>) : ObservableOnSubscribe<Result>{

    override fun subscribe(emitter: ObservableEmitter<Result>) {
        try {
            // Passing this gives the callback access to model for logging; an exception thrown by
            // enqueue is printed and the emitter gets no signal.
            callRetrofit!!.enqueue(GetDataObservableCallback(this, emitter))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
