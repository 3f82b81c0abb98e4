package com.normetix.Data.UpdateData

import com.normetix.util.Data.Retrofit.Model.Result

import io.reactivex.ObservableEmitter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetDataObservableCallback internal constructor(private var subscriber: GetDataObservableSubscriber,private var emitter : ObservableEmitter<Result>) : Callback<Result> {

    override fun onResponse(call: Call<Result>, response: Response<Result>) {
        val result = response.body()
        subscriber.model!!.log(javaClass.name,"Response code on success:  " + response.code())
        if (response.isSuccessful && result != null) {
            // Success emits one item and never calls onComplete; a null body is reported as an
            // error below.
            emitter.onNext(result)
        } else {
            subscriber.model!!.log(javaClass.name,"===================== Response =================")
            subscriber.model!!.log(javaClass.name,"Response message :  " + response.message())
            subscriber.model!!.log(javaClass.name,"Response body :  " + response.body())
            subscriber.model!!.log(javaClass.name,"Response error :  " + response.errorBody())
            subscriber.model!!.log(javaClass.name,"Response code :  " + response.code())
            // The emitted error carries the status code and message; other details exist only in
            // the log lines above.
            emitter.onError(Throwable("Response code " + response.code() + ": " + response.message()))
            emitter.isDisposed
        }
    }

    override fun onFailure(call: Call<Result>, t: Throwable) {
        subscriber.model!!.log(javaClass.name, "===================== On Response Failure =================")
        t.printStackTrace()
        // Transport failures reach subscribers with the original throwable t.
        emitter.onError(t)
    }

}
