/*
 * Fetches a UrlDTO from the API's baseUrl call and stores it in appSession.urls. getData builds
 * the Retrofit service, logs the request, and subscribes to the Observable from getDataObservable.
 * That Observable wraps the asynchronous Retrofit enqueue callback and turns a successful body
 * into onNext and any HTTP or network failure into onError. Each outcome also dismisses the
 * progress dialog, but only when isProgressDialog is true and the dialog is showing.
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

class BaseUrlTask
{
    // Volatile so the unsynchronized null check in getDataObservable sees the latest write; when
    // non-null it is returned instead of building a new Observable.
    @Volatile
    private var dataObservable: Observable<UrlDTO> ? = null

    // Only ever dismissed, and only when isProgressDialog is true and the dialog is showing.
    private var dialogProgress : DialogProgress ? = null
    var appSession : AppSession
    private var isProgressDialog : Boolean = false

    constructor(appSession: AppSession, isProgressDialog : Boolean)
    {
        this.appSession = appSession
        this.isProgressDialog = isProgressDialog
    }

    // Returns before the response arrives. Because both subscribeOn and observeOn use the io
    // scheduler, onNext writes appSession.urls on a background thread. The error branch records
    // errorType 3 and success false on a local LiveDataResult.
    fun getData()
    {
        val apiService = ApiClient.client.create(ApiInterface::class.java)
        val liveDataResult = LiveDataResult()
        try
        {
            // With an empty map and empty url, only the start banner, the base string and the end
            // banner are logged.
            printParas(HashMap(), "")
            getDataObservable(apiService.baseUrl)

                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribeBy(  // named arguments for lambda Subscribers
                            onNext = { response ->

                                val gson = Gson()
                                val jsonString = gson.toJson(response)
                                Log.d(javaClass.name, "===================== Response On Next =================");
                                Log.d(javaClass.name, "Response :  $jsonString");

                                appSession.urls = response

                                if (isProgressDialog && dialogProgress != null && dialogProgress!!.isShowing)
                                    dialogProgress!!.dismiss()
                            },
                            onError = {
                                Log.d(javaClass.name, "===================== Response On Error =================");
                                liveDataResult.errorType = 3
                                liveDataResult.success = false
                                if (isProgressDialog && dialogProgress != null && dialogProgress!!.isShowing)
                                    dialogProgress!!.dismiss()
                            })
        }
        catch (ex : Exception)
        {
            ex.printStackTrace()
        }
    }

    private fun printParas(parems: HashMap<String, String>, url: String)
    {
        Log.d(javaClass.name, "======================= WEB REQUEST START =======================")
        // Removes any "baseurl" text from the base string before appending url, so with url "" the
        // logged ServiceUrl is the base string alone.
        Log.d(javaClass.name, " ServiceUrl : " + "http://app.example/api/v1/".replace("baseurl", "") + url)

        for ((key, value) in parems)
            Log.d(javaClass.name, " $key : $value")

        Log.d(javaClass.name, "======================= WEB REQUEST END =========================")
    }

    // Logs the request's URL, headers and method. The Observable is cold, so enqueue runs only
    // when a subscriber attaches.
    private fun getDataObservable(call: Call<UrlDTO>, params: Array<String> = arrayOf("")): Observable<UrlDTO>
    {
        Log.d(javaClass.name, "ServiceUrl   :  " + call.request().url())
        Log.d(javaClass.name, "Headers      :  " + call.request().headers())
        Log.d(javaClass.name, "Method       :  " + call.request().method())

        // Locks on the BaseUrlTask class object, so a build here is serialized across all
        // instances.
        return dataObservable ?: synchronized(BaseUrlTask::class) {
                Observable.create<UrlDTO> { emitter ->
                    try
                    {
                        // execute api and return value
                        call.enqueue(object : Callback<UrlDTO>
                        {
                            // A 2xx response emits its body through onNext. Any other code logs
                            // the response details and emits onError.
                            override fun onResponse(call: Call<UrlDTO>?, response: Response<UrlDTO>?)
                            {
                                // Retrofit's body() is null for non-2xx responses, which is why it
                                // is dereferenced only in the successful branch.
                                val dataResponse = response!!.body()

                                if (response.isSuccessful)
                                {
                                    emitter.onNext(dataResponse!!)
                                }
                                else
                                {
                                    Log.d(javaClass.name, "===================== Response =================");
                                    Log.d(javaClass.name, "Response message :  " + response.message());
                                    Log.d(javaClass.name, "Response body :  " + response.body());
                                    // string() consumes the OkHttp error body stream, so the error
                                    // body cannot be read again after this line.
                                    Log.d(javaClass.name, "Response error :  " + response.errorBody()!!.string());
                                    Log.d(javaClass.name, "Response code :  " + response.code());

                                    // A bare Throwable carries no HTTP code or message, so the
                                    // subscriber's onError cannot tell the cause.
                                    emitter.onError(Throwable())

                                    if (emitter.isDisposed)
                                    {

                                    }

                                    if (isProgressDialog && dialogProgress != null && dialogProgress!!.isShowing)
                                        dialogProgress!!.dismiss()
                                }
                            }

                            // Reached on network or I/O failure when no HTTP response was
                            // received; this also emits a bare Throwable.
                            override fun onFailure(call: Call<UrlDTO>?, t: Throwable?)
                            {
                                Log.d(javaClass.name, "===================== On Response Failure =================");
                                t!!.printStackTrace()

                                emitter.onError(Throwable())

                                if (isProgressDialog && dialogProgress != null && dialogProgress!!.isShowing)
                                    dialogProgress!!.dismiss()
                            }
                        })
                    }
                    catch (exception: Exception)
                    {
                        // This only catches exceptions thrown synchronously by enqueue; in that
                        // case the Observable emits nothing.
                        exception.printStackTrace()
                    }
                }
            }
    }
}
