/*
 * Logs the user stored in AppSession back in by sending their saved credentials and device details
 * to the login endpoint, then stores the returned user in the session. getData builds the
 * parameter map and logs it through printParas with the password masked. It wraps the Retrofit
 * call in an Observable through getDataObservable and subscribes on the IO scheduler. A successful
 * response is turned into JSON, parsed by UserDAO and saved, and the socialType sent with the
 * request is put back on it. Failures are only logged or recorded on a local result object.
 */
package com.normetix

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.dao.UserDAO
import com.normetix.dto.UserDTO
import com.normetix.util.AppSession
import com.normetix.util.Data.Retrofit.Model.Result
import com.normetix.util.Utilities
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AutoLoginTask(context: Context) {

    var context: Context
    /**
     * Read in getDataObservable; a new Observable is built only while this is null.
     */
    @Volatile
    private var dataObservable: Observable<Result>? = null
    var appSession: AppSession
    var utilities: Utilities

    init {
        this.context = context
        appSession = AppSession.getInstance(context)
        utilities = Utilities.getInstance(context)
    }

    /**
     * Does nothing unless the session holds a user whose id text is not empty.
     */
    fun getData() {
        val mParams = HashMap<String, String>()
        val user = appSession.user

        if (user != null && !TextUtils.isEmpty(user.id.toString())) {
            // Device and version fields are set on the session's user object before they are
            // copied into the request.
            user.appVersion = utilities.appVersion
            user.deviceId = Utilities().macAddr
            user.deviceType = "android"
            user.notificationId = appSession.fcmToken
            mParams.clear()

            // These lines run before the try, so a null email or deviceId throws
            // NullPointerException out of getData. Both username and email carry the email.
            mParams.put("username", user.email!!)
            mParams.put("email", user.email!!)
            mParams.put("password", user.password)
            mParams.put("imei", user.deviceId!!)
            mParams.put("notification_id", user.notificationId)
            mParams.put("device_type", "android")
            mParams.put("device_name", Build.MANUFACTURER)
            mParams.put("modal_no", Build.MODEL)
            mParams.put("os_version", Build.VERSION.SDK_INT.toString())
            mParams.put("social_type", user.socialType)
            mParams.put("social_id", user.socialId)
            val apiService = ApiClient.client.create(ApiInterface::class.java)


            // On error it receives errorType 3 and success false.
            val result = LiveDataResult()

            try {

                printParas(mParams, "login")

                // Both upstream work and the onNext/onError lambdas run on IO threads, so the
                // session is written off the main thread.
                val observable = getDataObservable(apiService.login(mParams))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

                // The returned Disposable is not kept, so nothing cancels this request.
                observable
                    .subscribeBy(
                        onError = {
                            Log.d(javaClass.name, "===================== Response On Error =================")
                            result.errorType = 3
                            result.success = false
                        },
                        onNext = {
                            val json = Gson().toJson(it)
                            Log.d(javaClass.name, "===================== Response On Next =================")
                            Log.d(javaClass.name, "Response :  " + json)

                            val socialType = user.socialType
                            val dao = UserDAO()
                            val tempUser = dao.parseUser(json)
                            if (tempUser.data != null) {
                                // The cast throws if data is not a UserDTO.
                                appSession.user = tempUser.data as UserDTO
                                // socialType was captured before the call, so the value that was
                                // sent survives the response replacing the session user.
                                val sessionUser = appSession.user!!
                                sessionUser.socialType = socialType
                                appSession.user = sessionUser
                            }
                        }
                    )

            } catch (ex: Exception) {
                // Exceptions from building or subscribing are only printed, and getData returns
                // normally.
                ex.printStackTrace()
            }

        }
    }

    /**
     * Builds the URL the same way ApiClient does (same property, default and "baseurl" removal)
     * and appends the method name, e.g. the default base followed by "login".
     */
    private fun printParas(paras: HashMap<String, String>, method: String) {

        Log.d(javaClass.name, "======================= WEB REQUEST START =======================")
        Log.d(javaClass.name, " ServiceUrl : " + System.getProperty("normetix.api.baseUrl", "https://fitness.example/app/api/v1/").replace("baseurl", "") + method)

        val it = paras.entries.iterator()
        while (it.hasNext()) {
            // Each key and value is printed as "key : value".
            val pair = it.next() as Map.Entry<*, *>
            // The password is never written to the log
            val value = if (pair.key == "password") "****" else pair.value
            Log.d(javaClass.name, " " + pair.key + " : " + value)
        }
        Log.d(javaClass.name, "======================= WEB REQUEST END =========================")
    }

    /**
     * Wraps the given call in an Observable that emits the response body or an error.
     */
    private fun getDataObservable( call: Call<Result>, vararg params: String = arrayOf("")): Observable<Result> {
        // call.request() is available before the call runs, so the URL, headers and method are
        // logged up front.
        Log.d(javaClass.name, "ServiceUrl   :  " + call.request().url().toString())
        Log.d(javaClass.name, "Headers      :  " + call.request().headers())
        Log.d(javaClass.name, "Method       :  " + call.request().method())
        if (dataObservable == null) {
            // The lock covers only building the Observable; the request itself starts later, when
            // the Observable is subscribed to.
            return synchronized(AutoLoginTask::class) {

                // This lambda runs once per subscription and enqueues the same Call each time. A
                // Retrofit Call can run only once, so a second subscriber makes enqueue throw, and
                // the catch below handles it.
                Observable.create<Result> { emitter ->

                    try {

                        // Runs asynchronously. The emitter gets at most one onNext or onError and
                        // never onComplete.
                        call.enqueue(object : Callback<Result> {

                            override fun onFailure(call: Call<Result>, t: Throwable) {

                                Log.d(javaClass.name, "===================== On Response Failure =================")
                                t.printStackTrace()

                                // A new empty Throwable is emitted; the original cause is only
                                // printed above.
                                emitter.onError(Throwable())
                            }

                            override fun onResponse(call: Call<Result>, response: Response<Result>) {

                                val responseObject = response.body()
                                // isSuccessful means an HTTP status from 200 to 299.
                                if (response.isSuccessful) {

                                    emitter.onNext(responseObject!!)

                                } else {

                                    Log.d(javaClass.name, "===================== Response =================")
                                    Log.d(javaClass.name, "Response message :  " + response.message())
                                    Log.d(javaClass.name, "Response body :  " + response.body())
                                    Log.d(javaClass.name, "Response error :  " + response.errorBody())
                                    Log.d(javaClass.name, "Response code :  " + response.code())
                                    // A non-2xx status is logged with its message, body, error
                                    // body and code, then sent as an error.
                                    emitter.onError(Throwable())
                                }

                            }
                        })
                    } catch (ex: Exception) {
                        // If enqueue throws, the exception is only printed and the emitter
                        // receives no signal.
                        ex.printStackTrace()
                    }


                }
            }
        }


        // Reached only when dataObservable already holds an Observable.
        return dataObservable!!
    }

}
