/*
 * Fetches a set of URLs for the signed-in user with a bearer-token request and stores the response
 * in AppSession.urls. getData builds the Retrofit call and logs it. It wraps the call in an
 * Observable from getDataObservable and subscribes on the IO scheduler. The Observable turns
 * Retrofit's enqueue callbacks into onNext for a successful response and onError for anything
 * else. On success the subscriber writes the session; on error it marks a local LiveDataResult as
 * failed. Every path that ends the request dismisses the progress dialog, but only when
 * isProgressDialog is set and the dialog exists and is showing.
 */
package com.normetix

import android.util.Log
import com.google.gson.Gson
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.Dialog.DialogProgress
import com.normetix.util.AppSession
import com.normetix.util.dto.UrlDTO
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BaseUrlTaskAd(var appSession: AppSession, private var isProgressDialog: Boolean) {
    private var dialogProgress: DialogProgress? = null

    /**
     * Volatile so that a value written on one thread is seen by getDataObservable on another; when
     * it is non-null it is returned in place of a new Observable.
     */
    @Volatile
    private var dataObservable: Observable<UrlDTO>? = null


    /**
     * Returns at once, and the response arrives later on an IO thread. It needs appSession.user to
     * be non-null: otherwise the !! when building the header throws, the catch below prints the
     * exception, and no request is made.
     */
    fun getData() {
        val paras = HashMap<String, String>()

        // adding parameters
        paras["per_page"] = "500"

        val apiService = ApiClient.client.create(ApiInterface::class.java)
        val result = LiveDataResult()
        try {

            // Called with an empty map and an empty path, so the request banner shows only the
            // fixed service URL prefix and no parameters.
            printParas(HashMap(), "")

            // The Authorization value is the word "bearer", a space, then the user's token.
            val requestTask = apiService.getBaseUrlAds("bearer ${appSession.user!!.token}")
            // subscribeOn and observeOn both use Schedulers.io(), so onError and onNext below run
            // on a background thread, not the main thread.
            getDataObservable(requestTask).subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribeBy(
                            onError = {
                                Log.d(javaClass.name, "===================== Response On Error =================")

                                result.errorType = 3
                                result.isSuccess = false
                                if (isProgressDialog && dialogProgress != null && dialogProgress!!.isShowing)
                                    dialogProgress!!.dismiss()
                            },
                            onNext = { urlDTO ->
                                val responseJSON = Gson().toJson(urlDTO)
                                Log.d(javaClass.name, "===================== Response On Next =================")
                                Log.d(javaClass.name, "Response :  $responseJSON")

                                appSession.urls = urlDTO

                                Log.d(javaClass.name, "Is Plan Active : ${urlDTO.result!!.isPlanActive}")

                                if (isProgressDialog && dialogProgress != null && dialogProgress!!.isShowing)
                                    dialogProgress!!.dismiss()
                            }
                    )
        } catch (e: Exception) {
            // Only catches failures while building and subscribing, such as a null user. HTTP and
            // network errors arrive through onError instead.
            e.printStackTrace()
        }

    }

    /**
     * Writes a start banner, the service URL with url appended, one line per parameter, then an
     * end banner.
     */
    private fun printParas(paras: HashMap<String, String>, url: String) {
        Log.d(javaClass.name, "======================= WEB REQUEST START =======================")
        Log.d(javaClass.name, " ServiceUrl : " + "http://app.example/api/v1/".replace("baseurl", "") + url)

        paras.forEach { key, value -> Log.d(javaClass.name, " $key : $value") }
        Log.d(javaClass.name, "======================= WEB REQUEST END =========================")
    }

    /**
     * Logs the URL, header names and method from call.request(), which is available before the
     * call is sent. It returns the cached Observable if one is held. Otherwise it creates a cold
     * Observable whose enqueue runs on each subscription, not when it is built. A Retrofit Call
     * can be executed only once, so the result should be subscribed a single time.
     */
    private fun getDataObservable(call: Call<UrlDTO>, params: Array<String> = arrayOf("")): Observable<UrlDTO> {
        Log.d(javaClass.name, "ServiceUrl   :  " + call.request().url())
        // only header names are logged so the bearer token stays out of the log
        Log.d(javaClass.name, "Headers      :  " + call.request().headers().names())
        Log.d(javaClass.name, "Method       :  " + call.request().method())

        if (dataObservable == null) {


            // The lock on the class object covers only the building of the Observable; the request
            // itself is sent later, when it is subscribed, outside the lock.
            synchronized(BaseUrlTaskAd::class) {
                return Observable.create<UrlDTO> { emitter ->
                    try {
                        call.enqueue(object : Callback<UrlDTO> {

                            override fun onResponse(call: Call<UrlDTO>, response: Response<UrlDTO>) {
                                val intRes = response.body()

                                // A 2xx status passes the decoded body to onNext; no onComplete is
                                // sent after it.
                                if (response.isSuccessful) {
                                    emitter.onNext(intRes!!)

                                } else {
                                    Log.d(javaClass.name, "===================== Response =================")
                                    Log.d(javaClass.name, "Response message :  " + response.message())
                                    Log.d(javaClass.name, "Response body :  " + response.body())
                                    // string() consumes the error body, so it can be read only
                                    // once here.
                                    Log.d(javaClass.name, "Response error :  " + response.errorBody()!!.string())
                                    Log.d(javaClass.name, "Response code :  " + response.code())
                                    // The subscriber gets a bare Throwable with no message or
                                    // status; the code and error text exist only in the log lines
                                    // above.
                                    emitter.onError(Throwable())

                                    if (!emitter.isDisposed) {
                                    }
                                    if (isProgressDialog && dialogProgress != null && dialogProgress!!.isShowing)
                                        dialogProgress!!.dismiss()
                                }

                            }

                            // Called when no HTTP response exists, such as on a network or I/O
                            // error or a cancelled call. The cause t is printed, then replaced by
                            // a bare Throwable.
                            override fun onFailure(call: Call<UrlDTO>, t: Throwable) {
                                Log.d(javaClass.name, "===================== On Response Failure =================")
                                t.printStackTrace()
                                emitter.onError(Throwable())

                                if (isProgressDialog && dialogProgress != null && dialogProgress!!.isShowing)
                                    dialogProgress!!.dismiss()
                            }


                        })


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
            }
        } else {
            return dataObservable!!
        }
    }
}
