/*
 * Sends user-related requests to the backend through an ApiInterface and reports each outcome to a
 * caller-supplied OnDataListener as a LiveDataResult. updateData chooses the request by its case
 * string and logs the parameter names. It then wraps the Retrofit Call in an RxJava Observable via
 * getDataObservable, or getPlanData for plans, and subscribes on the io scheduler. A response body
 * is serialized back to JSON with Gson, turned into a ResultDTO by UserDAO (or by hand for promo
 * codes) and finished by sendResult. Errors instead produce a LiveDataResult with errorType -1 and
 * success false. Because both subscribeOn and observeOn use Schedulers.io(), listener callbacks
 * for completed requests arrive on a background io thread, not the caller's thread.
 */
package com.normetix.Data.UpdateData

import android.util.Log

import com.google.gson.Gson
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.dao.UserDAO
import com.normetix.dto.ApplyPromoCodeDTO
import com.normetix.dto.GetPlan
import com.normetix.dto.ResultDTO
import com.normetix.util.Data.Retrofit.Model.Result

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call

/**
 * Keeps no per-request state apart from dataListener: each updateData call builds its own
 * LiveDataResult and subscription, so several requests can be in flight at the same time without
 * sharing a result object.
 */
class UpdateDataModel {

    /**
     * Assigned by updateData to the listener of the most recent call. The subscriptions call the
     * listener parameter they captured, not this field, so replacing it does not redirect a
     * request that was already started.
     */
    var dataListener: OnDataListener? = null

    /**
     * Callback contract for updateData: the caller receives a LiveDataResult describing success or
     * failure, tagged with the case and params it passed in so it can tell concurrent responses
     * apart.
     */
    interface OnDataListener {

        /**
         * Invoked on an io-scheduler thread for network outcomes, but on the thread that called
         * updateData when a failure is thrown before the subscription exists; implementations that
         * touch UI must switch threads themselves.
         */
        fun onFetchData(result: LiveDataResult)
    }

    @Volatile
    private var dataObservable: Observable<Result>? = null
    @Volatile
    private var dataObservableplan: Observable<GetPlan>? = null

    /**
     * Logs the name of every request parameter under the class name. All values are masked, so
     * none is written as it is.
     */
    private fun printParas(values : HashMap<String, String>, case: String) {
        // printParas runs before every case is matched, including unknown ones, so each updateData
        // call leaves one START/END block in the info log.
        log(javaClass.name, "======================= WEB REQUEST START =======================")
        // The logged URL is the fixed base string followed by the case, e.g. case "login" appends
        // "login"; the replace call changes the text only where it contains "baseurl".
        log(javaClass.name, " ServiceUrl" + " : " + "http://backend.example/app/api/v1/".replace("baseurl","") + case)
        // Iterates in HashMap order, which is unspecified, so keys may be logged in a different
        // order than they were put into the map.
        for ((key, value) in values) {
            // no request value, the auth token included, is written to the log
            log(javaClass.name, " " + key + " : " + "****")
        }
        // Written even for an empty map, in which case the block holds only the START line, the
        // URL line and this END line.
        log(javaClass.name, "======================= WEB REQUEST END =========================")
    }

    /**
     * Turns a Retrofit Call<Result> into a cold Observable that emits the response body once and
     * completes, or signals an error. Nothing is sent at this point; the Call runs only when
     * subscribed, on the subscriber's thread, which updateData sets to an io thread with
     * subscribeOn.
     */
    private fun getDataObservable(
            call: Call<Result>,
            requestType: String = "",
            params: Array<String> = arrayOf("")
    ): Observable<Result> {
        // call.request() builds the outgoing request without sending it, so the URL, header names
        // and HTTP method can be logged before the network call runs.
        log(javaClass.name, "ServiceUrl   :  " + call.request().url())
        // Only header names are written, not their values, so the contents of any header set on
        // the request stay out of the log.
        log(javaClass.name, "Headers      :  " + call.request().headers().names())
        log(javaClass.name, "Method       :  " + call.request().method())


        // A stored Observable takes the place of the Call passed in; while the field is null a
        // fresh Observable is created around this Call.
        return if (dataObservable == null) {
            // The lock on the class object covers only creating the Observable; the blocking
            // network call runs later, outside the lock, when someone subscribes.
            synchronized(UpdateDataModel::class) {
                // runs the call when subscribed and emits its body
                Observable.create<Result> { emitter ->
                    try {
                        // execute() blocks the current thread until the response arrives. A
                        // Retrofit Call can be executed only once, so subscribing a second time to
                        // the same Observable throws, and the catch below turns that into onError.
                        val response = call.execute()
                        if (response.isSuccessful) {
                            // A successful status with a null body makes the !! operator throw;
                            // the catch below then emits that exception through onError instead of
                            // emitting null.
                            emitter.onNext(response.body()!!)
                            emitter.onComplete()
                        } else {
                            // Non-2xx status: the HTTP reason phrase, which may be empty, becomes
                            // the Throwable message, e.g. a 404 with "Not Found" yields that text;
                            // the error body is not read.
                            emitter.onError(Throwable(response.message()))
                        }
                    } catch (e: Exception) {
                        // Catches network failures such as timeouts or no connection, the
                        // null-body case above and a repeated execute, all delivered to the
                        // subscriber's onError.
                        emitter.onError(e)
                    }
                }
            }
        } else {
            dataObservable!!
        }
    }
    /**
     * Same construction as getDataObservable but typed to GetPlan; in this file the get-plan case
     * is its only caller, and the Call again runs only on subscription.
     */
    private fun getPlanData(
        call: Call<GetPlan>,
        requestType: String = "",
        params: Array<String> = arrayOf("")
    ): Observable<GetPlan> {
        log(javaClass.name, "ServiceUrl   :  " + call.request().url())
        log(javaClass.name, "Headers      :  " + call.request().headers().names())
        log(javaClass.name, "Method       :  " + call.request().method())


        return if (dataObservable == null) {
            // As in getDataObservable, only creating the Observable happens inside the lock; the
            // blocking execute runs later on the subscriber's io thread.
            synchronized(UpdateDataModel::class) {
                // runs the call when subscribed and emits its body
                Observable.create<GetPlan> { emitter ->
                    try {
                        val response = call.execute()
                        if (response.isSuccessful) {
                            // The GetPlan body is emitted as it arrived; the get-plan branch of
                            // updateData serializes it back to JSON before parsing it with
                            // UserDAO.
                            emitter.onNext(response.body()!!)
                            emitter.onComplete()
                        } else {
                            // Failure path for non-2xx plan responses, carrying only the reason
                            // phrase; updateData's onError ignores the Throwable itself and
                            // reports errorType -1.
                            emitter.onError(Throwable(response.message()))
                        }
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }
            }
        } else {
            dataObservableplan!!
        }
    }
    /**
     * Wraps a parsed ResultDTO for the listener and is called from the onNext handlers. statusCode
     * must be exactly true for success; otherwise errorType becomes -1 and success keeps
     * LiveDataResult's default. The result is attached in both cases, so a listener can read the
     * server's message even when the request failed.
     */
    fun sendResult(result: ResultDTO, requestType: String = "", params: Array<String> = arrayOf("")) : LiveDataResult {
        val liveDataResult = LiveDataResult()
        liveDataResult.requestType = requestType
        liveDataResult.params = params
        // Comparing with == true sends false, and null if the type allows it, to the else branch,
        // e.g. statusCode false gives errorType -1.
        if (result.statusCode == true) {
            liveDataResult.success = true
        } else {
            liveDataResult.errorType = -1
        }
        // Set after the status check, regardless of outcome, so failure results still carry the
        // parsed data.
        liveDataResult.result = result
        return liveDataResult
    }

    /**
     * Starts the request named by case and returns right away; the outcome arrives later through
     * listener. values holds the request fields and, for most cases, the "token" entry used to
     * build the bearer authorization argument. case and params are only echoed back in the
     * LiveDataResult.
     */
    fun updateData(values : HashMap<String, String>, case: String, apiService: ApiInterface, listener: OnDataListener, params: Array<String> = arrayOf("")) {
        // Assigned before anything can throw, so the field refers to this call's listener even
        // when the request fails at once.
        dataListener = listener
        // Used only for failures of this call, by the onError lambdas and the outer catch;
        // successful responses get a new LiveDataResult from sendResult instead.
        val liveDataResult = LiveDataResult()
        liveDataResult.requestType = case
        liveDataResult.params = params

        try {
            // Called inside the try and before matching, so logging runs for every case, and an
            // exception from it would reach the outer catch like any other early failure.
            printParas(values, case)
            // Each branch repeats one pattern: build the Call from values, wrap it, subscribe on
            // io, observe on io, and return. Branches differ in the ApiInterface method, whether a
            // bearer token is required, and whether UserDAO.parseUser or parseSuccessCheck reads
            // the response JSON.
            when (case) {
                "register" -> {

                    // Registration needs no token: values goes straight to userRegistration. The
                    // onNext handler serializes the Result back to JSON with Gson, logs the whole
                    // JSON at info level, and hands the string, not the object, to
                    // UserDAO.parseUser.
                    getDataObservable(apiService.userRegistration(values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseUser(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    // Returning skips the unmatched-case log below; the request keeps running on
                    // its io thread after updateData has returned.
                    return
                }

                "check-subscribed-mobile" -> {
                    // values["token"]!! throws when the key is absent, before any Call exists, and
                    // the outer catch then reports the failure. The same map, token entry
                    // included, is also passed as the request fields.
                    getDataObservable(apiService.checkSubscribedMobile("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "user/update-single" -> {
                    // Sends a single-field update with the bearer token; the response is read by
                    // parseSuccessCheck rather than parseUser, so the listener gets that parser's
                    // ResultDTO.
                    getDataObservable(apiService.updateSingleField("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "user/update" -> {
                    // updateUser receives the whole values map plus the bearer token; like
                    // update-single, the response goes through parseSuccessCheck.
                    getDataObservable(apiService.updateUser("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "user/profile_image" -> {
                    // values["profile_image"] holds a local file path, and a missing key throws
                    // here, before any request is built, ending in the outer catch.
                    val file = File(values["profile_image"]!!)
                    // The buffer is sized from file.length(), e.g. a 2048-byte file gives a
                    // 2048-element array. A path that does not exist reports length 0, and
                    // FileInputStream below then throws FileNotFoundException.
                    val fileData = ByteArray(file.length().toInt())
                    // A read failure is printed and rethrown, so no upload is made and the outer
                    // catch reports the failure to the listener.
                    try {
                        //convert file into byte array
                        BufferedInputStream(FileInputStream(file)).use { buf ->
                            buf.read(fileData, 0, fileData.size)
                        }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        throw e
                    } catch (e: IOException) {
                        e.printStackTrace()
                        throw e
                    }

                    val requestBody = RequestBody.create(MediaType.parse("image/*"), fileData)
                    // The form field is named "profile_image" and the file name sent with it comes
                    // from values["profile_image_name"].
                    val body = MultipartBody.Part.createFormData("profile_image", values["profile_image_name"], requestBody)
                    // Built after the file has been read, so a missing token is only detected once
                    // the image bytes are already in memory; that failure also ends in the outer
                    // catch.
                    val authorization = "bearer " + values["token"]!!
                    // Only case that sends a multipart part instead of the values map; its
                    // response is parsed with parseUser, as for registration and login.
                    getDataObservable(apiService.updateProfileImage(authorization, body), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseUser(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return


                }

                "add-health-log" -> {
                    // Health-log entries go through updateHealthLog with the bearer token and,
                    // unlike most token cases, are parsed with parseUser.
                    getDataObservable(apiService.updateHealthLog("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseUser(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "logout-other" -> {
                    // Sends logoutFromOther with the bearer token and the values map; the response
                    // is read with parseSuccessCheck.
                    getDataObservable(apiService.logoutFromOther("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "help" -> {
                    // The help request uses the bearer token and values map; its response goes
                    // through parseSuccessCheck.
                    getDataObservable(apiService.help("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "inquiry" -> {
                    // The case string "inquiry" maps to apiService.contactMe; the response is read
                    // with parseSuccessCheck.
                    getDataObservable(apiService.contactMe("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "get-payment-url" -> {
                    // Requests a payment URL with the bearer token; whatever the server returns is
                    // read by parseSuccessCheck and delivered in the result.
                    getDataObservable(apiService.getPaymentURL("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "steps" -> {
                    // The case string "steps" maps to updateStepsGoal; the response is read with
                    // parseSuccessCheck.
                    getDataObservable(apiService.updateStepsGoal("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "add-recent-video" -> {
                    // Records a watched video through addRecentWatchVideoToLog with the bearer
                    // token; parsed with parseSuccessCheck.
                    getDataObservable(apiService.addRecentWatchVideoToLog("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "goal/commit" -> {
                    // Sends commitGoal with the bearer token and values; the response is read with
                    // parseSuccessCheck.
                    getDataObservable(apiService.commitGoal("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "workout/suggestion" -> {
                    // Requests a workout suggestion with the bearer token; its response is handled
                    // by parseSuccessCheck like the other token cases.
                    getDataObservable(apiService.suggestWorkout("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "food/suggestion" -> {
                    // Sends suggestFood with the bearer token and values; the response is read
                    // with parseSuccessCheck.
                    getDataObservable(apiService.suggestFood("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "cancelSubscription" -> {
                    // The case string "cancelSubscription" is camel-cased, unlike the path-style
                    // cases, and must match exactly; parsed with parseSuccessCheck.
                    getDataObservable(apiService.cancelSubscription("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "preference/update" -> {
                    // The case string "preference/update" maps to updateFoodPreference; the
                    // response is read with parseSuccessCheck.
                    getDataObservable(apiService.updateFoodPreference("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "logout" -> {
                    // Sends logout with the bearer token; the values map, token entry included,
                    // goes with it as the request fields, and parseSuccessCheck reads the
                    // response.
                    getDataObservable(apiService.logout("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "login" -> {
                    // Login needs no token, so values goes straight to userLogin; the response is
                    // parsed with parseUser, as for registration.
                    getDataObservable(apiService.userLogin(values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseUser(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "check-mobile" -> {
                    // The case string "check-mobile" maps to userMobileLogin without a token; the
                    // response is parsed with parseUser.
                    getDataObservable(apiService.userMobileLogin(values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseUser(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }

                "apply-promocode" -> {
                    // Promo-code responses skip UserDAO: the JSON is read into ApplyPromoCodeDTO
                    // and a ResultDTO is filled from its success and message, with the whole DTO
                    // as data. A null success makes !! throw inside onNext; RxJava 2 routes an
                    // exception from an onNext lambda to the onError lambda, so the listener then
                    // gets the failure result.
                    getDataObservable(apiService.applyPromocode("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val modal = Gson().fromJson<ApplyPromoCodeDTO>(res, ApplyPromoCodeDTO::class.java)
                                        val resultDTO = ResultDTO()
                                        resultDTO.statusCode = modal.success!!
                                        resultDTO.message = modal.message
                                        resultDTO.data = modal
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }
                "forgot-password" -> {
                    // Forgot-password needs no token: values goes straight to forgotPassword and
                    // the response is parsed with parseUser.
                    getDataObservable(apiService.forgotPassword(values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                onError = {
                                    log(javaClass.name, "===================== Response On Error =================")
                                    liveDataResult.errorType = -1
                                    liveDataResult.success = false
                                    listener.onFetchData(liveDataResult)
                                },
                                onNext = {result ->
                                    val res = Gson().toJson(result)
                                    log(javaClass.name, "===================== Response On Next =================")
                                    log(javaClass.name, "Response : " + res)
                                    val userDAO = UserDAO()
                                    val resultDTO = userDAO.parseUser(res)
                                    listener.onFetchData(sendResult(resultDTO, case, params))
                                }
                            )
                    return
                }
                "favorite-video/add" -> {
                    // Adds a favorite video through addToFavorite with the bearer token; the
                    // response is read with parseSuccessCheck.
                    getDataObservable(apiService.addToFavorite("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }
                "favorite-video/remove" -> {
                    // Removes a favorite video through removeFromFavorite with the bearer token;
                    // parsed with parseSuccessCheck like the add case.
                    getDataObservable(apiService.removeFromFavorite("bearer " + values["token"]!!, values), case, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribeBy(
                                    onError = {
                                        log(javaClass.name, "===================== Response On Error =================")
                                        liveDataResult.errorType = -1
                                        liveDataResult.success = false
                                        listener.onFetchData(liveDataResult)
                                    },
                                    onNext = {result ->
                                        val res = Gson().toJson(result)
                                        log(javaClass.name, "===================== Response On Next =================")
                                        log(javaClass.name, "Response : " + res)
                                        val userDAO = UserDAO()
                                        val resultDTO = userDAO.parseSuccessCheck(res)
                                        listener.onFetchData(sendResult(resultDTO, case, params))
                                    }
                            )
                    return
                }
                "get-plan" -> {
                    // Only branch that goes through getPlanData, since getPlan returns a
                    // Call<GetPlan>; the GetPlan body is serialized to JSON and parsed with
                    // parseUser like the user responses.
                    getPlanData(apiService.getPlan("bearer " + values["token"]!!, values), case, params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribeBy(
                            onError = {
                                log(javaClass.name, "===================== Response On Error =================")
                                liveDataResult.errorType = -1
                                liveDataResult.success = false
                                listener.onFetchData(liveDataResult)
                            },
                            onNext = {result ->
                                val res = Gson().toJson(result)
                                log(javaClass.name, "===================== Response On Next =================")
                                log(javaClass.name, "Response : " + res)
                                val userDAO = UserDAO()
                                val resultDTO = userDAO.parseUser(res)
                                listener.onFetchData(sendResult(resultDTO, case, params))
                            }
                        )
                    return
                }
                else -> {
                    // Unknown case: only an error line is logged and the listener is not called,
                    // so a caller waiting on onFetchData gets no callback. Matching is exact and
                    // case-sensitive, e.g. "Login" ends up here.
                    Log.e(javaClass.name, "update data case not matched by $case in UpdateDataModel.kt")
                }
            }
        } catch (e: Exception) {
            // Failures thrown before the subscription exists end here. One example is a missing
            // "token" entry hitting the !! operator. In that case the stack trace is printed
            // and the listener receives the failure result.
            e.printStackTrace()
            // Same failure shape as the onError lambdas: errorType -1, success false and no
            // result, with the caller's case and params still attached.
            liveDataResult.errorType = -1
            liveDataResult.success = false
            // Runs synchronously on the caller's thread, before updateData returns, unlike the
            // io-thread callbacks of the subscriptions.
            listener.onFetchData(liveDataResult)
        }
    }

    /**
     * Every diagnostic line in this class goes through here at info level, except the
     * unmatched-case message, which calls Log.e directly.
     */
    fun log(tag: String, str: String) {
        Log.i(tag, str)
    }
}
