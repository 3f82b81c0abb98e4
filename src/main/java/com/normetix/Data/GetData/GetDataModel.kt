package com.normetix.Data.GetData

import android.util.Log

import com.google.gson.Gson
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.dto.AllPlansDTO
import com.normetix.dto.AllSliderDTO
import com.normetix.dto.AllVideosDTO
import com.normetix.dto.CurrentPlanDTO
import com.normetix.dto.Faq
import com.normetix.dto.HealthLogs
import com.normetix.dto.RecentAddedFoodDto
import com.normetix.dto.ResultDTO
import com.normetix.dto.VideoDTONEW
import com.normetix.util.Data.Retrofit.Model.Result
import com.normetix.util.dto.AllMealDTO

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import retrofit2.Call

/**
 * Sends the "get" request named by a case string through ApiInterface on the IO scheduler, parses
 * the reply into the DTO its screen reads from result.data, and reports it to an OnDataListener
 * as a LiveDataResult.
 */
class GetDataModel {

    /**
     * Receives the outcome of one request, on an IO scheduler thread.
     */
    interface OnDataListener {

        fun onFetchData(result: LiveDataResult)
    }

    /**
     * The token is read from values["token"]; faq, video-category and video-suggestions send none.
     */
    fun getData(values: HashMap<String, String>, case: String, apiService: ApiInterface, listener: OnDataListener, params: Array<String> = arrayOf("")) {
        getData(values, case, values["token"] ?: "", apiService, listener, params)
    }

    /**
     * Starts the request and returns at once. A matched case calls onFetchData once: errorType -1
     * on a failed request, an unreadable reply or success false; an unknown case is only logged.
     */
    fun getData(values: HashMap<String, String>, case: String, authToken: String, apiService: ApiInterface, listener: OnDataListener, params: Array<String> = arrayOf("")) {
        val liveDataResult = LiveDataResult()
        liveDataResult.requestType = case
        liveDataResult.params = params

        try {
            printParas(values, case)
            val authorization = "bearer $authToken"
            // the request and the DTO its reply is read into
            val (call, type) = when (case) {
                "category" -> Pair(apiService.getVideos(authorization, values), AllVideosDTO::class.java)
                "slider" -> Pair(apiService.getSliderData(authorization, values), AllSliderDTO::class.java)
                "videos" -> Pair(apiService.getVideosByCategory(authorization, values), AllVideosDTO::class.java)
                "videos_search" -> Pair(apiService.getVideosBySearchKeyword(authorization, values), AllVideosDTO::class.java)
                "video" -> Pair(apiService.getSingleVideoData(authorization, values), VideoDTONEW::class.java)
                "plans" -> Pair(apiService.getPlans(authorization, values), AllPlansDTO::class.java)
                "get-current-plan" -> Pair(apiService.getCurrentPlan(authorization, values), CurrentPlanDTO::class.java)
                "faq" -> Pair(apiService.getFaq(values), Faq::class.java)
                "health/question" -> Pair(apiService.getHealthLogQuestions(authorization, values), HealthLogs::class.java)
                "recent-foods" -> Pair(apiService.getRecentAddedFood(authorization, values), RecentAddedFoodDto::class.java)
                "foods" -> Pair(apiService.getFoodData(authorization, values), AllMealDTO::class.java)
                "video-category" -> Pair(apiService.getFoodVideos(values), AllVideosDTO::class.java)
                "video-suggestions" -> Pair(apiService.getFoodVideosByCategory(values), AllVideosDTO::class.java)
                else -> {
                    Log.e(javaClass.name, "get data case not matched by $case in GetDataModel.kt")
                    return
                }
            }

            getDataObservable(call)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribeBy(
                            onError = {
                                log(javaClass.name, "===================== Response On Error =================")
                                liveDataResult.errorType = -1
                                liveDataResult.isSuccess = false
                                listener.onFetchData(liveDataResult)
                            },
                            onNext = { result ->
                                val res = Gson().toJson(result)
                                log(javaClass.name, "===================== Response On Next =================")
                                log(javaClass.name, "Response : " + res)
                                // a reply that does not fit the DTO throws here and goes to onError
                                val resultDTO = ResultDTO()
                                resultDTO.statusCode = result.statusCode
                                resultDTO.message = result.message
                                resultDTO.data = Gson().fromJson(res, type)
                                listener.onFetchData(sendResult(resultDTO, case, params))
                            }
                    )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Emits the body of a 2xx reply once and completes; any other status or an I/O failure is an
     * error.
     */
    private fun getDataObservable(call: Call<Result>): Observable<Result> {
        log(javaClass.name, "ServiceUrl   :  " + call.request().url())
        log(javaClass.name, "Method       :  " + call.request().method())
        return Observable.create<Result> { emitter ->
            try {
                val response = call.execute()
                if (response.isSuccessful) {
                    emitter.onNext(response.body()!!)
                    emitter.onComplete()
                } else {
                    emitter.onError(Throwable(response.message()))
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    /**
     * success only when statusCode is true, else errorType -1; the ResultDTO goes along either way.
     */
    private fun sendResult(result: ResultDTO, requestType: String, params: Array<String>): LiveDataResult {
        val liveDataResult = LiveDataResult()
        liveDataResult.requestType = requestType
        liveDataResult.params = params
        if (result.statusCode) {
            liveDataResult.isSuccess = true
        } else {
            liveDataResult.errorType = -1
        }
        liveDataResult.result = result
        return liveDataResult
    }

    /**
     * Logs the request parameters; the token's value is masked.
     */
    private fun printParas(values: HashMap<String, String>, case: String) {
        log(javaClass.name, "======================= WEB REQUEST START =======================")
        log(javaClass.name, " Case : $case")
        for ((key, value) in values) {
            log(javaClass.name, " " + key + " : " + (if (key == "token") "****" else value))
        }
        log(javaClass.name, "======================= WEB REQUEST END =========================")
    }

    fun log(tag: String, str: String) {
        Log.i(tag, str)
    }
}
