/*
 * Turns a plan-fetching Retrofit call into an Observable: subscribing enqueues the call, and
 * PlanDataCallback delivers one GetPlan or an error to the emitter.
 */
package com.normetix.Data.UpdateData

import com.normetix.dto.GetPlan

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import retrofit2.Call

internal class PlanDataSubscriber(val model: UpdateDataModel,var callRetrofit: Call<GetPlan>) : ObservableOnSubscribe<GetPlan>{

    override fun subscribe(emitter: ObservableEmitter<GetPlan>) {
        try {
            callRetrofit!!.enqueue(PlanDataCallback(this, emitter))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
