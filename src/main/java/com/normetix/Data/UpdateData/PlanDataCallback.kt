package com.normetix.Data.UpdateData

import com.normetix.dto.GetPlan

import io.reactivex.ObservableEmitter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlanDataCallback internal constructor(private var subscriber: PlanDataSubscriber,private var emitter : ObservableEmitter<GetPlan>) : Callback<GetPlan> {

    override fun onResponse(call: Call<GetPlan>, response: Response<GetPlan>) {
        val result = response.body()
        subscriber.model!!.log(javaClass.name,"Response code on success:  " + response.code())
        if (response.isSuccessful) {
            // One item is emitted with no completion; a null body is signalled as an error.
            if (result != null) emitter.onNext(result) else emitter.onError(Throwable("Empty response body, code: " + response.code()))
        } else {
            subscriber.model!!.log(javaClass.name,"===================== Response =================")
            subscriber.model!!.log(javaClass.name,"Response message :  " + response.message())
            subscriber.model!!.log(javaClass.name,"Response body :  " + response.body())
            subscriber.model!!.log(javaClass.name,"Response error :  " + response.errorBody())
            subscriber.model!!.log(javaClass.name,"Response code :  " + response.code())
            // Subscribers get a Throwable carrying status and message; the error body appears only in the
            // log.
            emitter.onError(Throwable("Response code: " + response.code() + " " + response.message()))
            emitter.isDisposed
        }
    }

    override fun onFailure(call: Call<GetPlan>, t: Throwable) {
        subscriber.model!!.log(javaClass.name, "===================== On Response Failure =================")
        t.printStackTrace()
        // Network or parsing failures end the same way, and the cause t is passed on.
        emitter.onError(t)
    }

}
