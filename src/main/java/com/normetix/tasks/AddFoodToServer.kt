/*
 * Pushes locally stored water, meal, workout, recent-video and weight records to the server, then
 * marks the sent rows as uploaded or deletes them locally. addDataToServer takes a case string,
 * reads the matching rows from the BaseDB DAOs on an RxJava io thread, packs them into a HashMap
 * of form values, and passes that map and the sent uuids to updateRecordToServer.
 * updateRecordToServer maps the same case string to an ApiInterface call and wraps it with
 * getDataObservable. On a success status it runs the local status helper for that case, passing
 * the uuid list. Both methods must use the same case strings, and "weightlog" can only be reached
 * by calling updateRecordToServer directly.
 */
package com.normetix.tasks

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBRecentVideoValues
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.DB.Entity.DBUserWater
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.dao.UserDAO
import com.normetix.util.AppSession
import com.normetix.util.Data.Retrofit.Model.Result
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the Context so each helper can look up BaseDB, and one instance can start any number of
 * independent sync chains.
 */
class AddFoodToServer(var context: Context) {

    @Volatile
    private var dataObservable: Observable<Result>? = null

    /**
     * Every branch reads the user id and token from here through user!!, so a user must be logged
     * in before any sync method is called.
     */
    var appSession: AppSession
    var utilities: Utilities

    init {
        appSession = AppSession.getInstance(context)
        utilities = Utilities.getInstance(context)
    }

    /**
     * Print request parameters
     */
    private fun printParas(values: HashMap<String, String>, url: String) {
        // Only writes to the debug log, with one line per form value between a start marker and an
        // end marker.
        Log.d(javaClass.name, "======================= WEB REQUEST START =======================")
        // The URL is built only for this log line, by adding the case string to a fixed base; the
        // request itself goes to whatever ApiInterface and ApiClient define.
        val serviceUrl = "http://sync-service.example/app/api/v1/".replace("baseurl", "") + url
        Log.d(javaClass.name, " ServiceUrl : " + serviceUrl)
        for ((key, value) in values) {
            // the session token is not written to the log
            Log.d(javaClass.name, " $key : ${if (key == "token") "****" else value}")
        }
        Log.d(javaClass.name, "======================= WEB REQUEST END =========================")
    }

    /**
     * Returns at once: each branch only sets up an Observable chain, and the database read, the
     * JSON building and the request all run later on io threads. A case string with no branch does
     * nothing.
     */
    fun addDataToServer(case: String) {
        // This catch only covers exceptions thrown while the chains are being set up on the
        // calling thread, not errors raised later inside the subscribeBy lambdas.
        try {
            val db = BaseDB.getInstance(context)
            // One map per call, filled by the selected branch. For two pending glasses it ends up
            // as {token, json = "[{quantity,uid,date},{quantity,uid,date}]"}, and it is then sent
            // as the request's form values.
            val tempValues = HashMap<String, String>()

            when (case) {
                "glass/add" -> {
                    // Builds one entry per pending row, and the uid list keeps the same order as
                    // the array. That way the success handler marks exactly the rows that were in
                    // this batch, not rows added after the query.
                    val logArray = JSONArray()
                    val pendingWaterUid = ArrayList<String>()
                    // The list is emitted once and the stream never completes. subscribeOn(io)
                    // moves the DAO query off the caller's thread.
                    val uploadableWater = Observable.create<List<DBUserWater>> { emitter ->
                        emitter.onNext(
                                db!!.userWaterDAO()
                                        .getAllPendingWater(
                                                appSession.user!!.id.toString(),
                                                ""
                                        )
                        )
                    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    uploadableWater.subscribeBy(onNext = { waterList ->
                        Log.e(
                                javaClass.name,
                                "pending water count " + waterList.size
                        )
                        if (waterList.isEmpty()) {
                            // An empty result means no request is sent, so an idle sync makes no
                            // network call.
                            return@subscribeBy
                        }
                        for (glass in waterList) {
                            // The token is written on each pass with the same value. It travels as
                            // a form field as well as in the bearer header that
                            // updateRecordToServer adds.
                            tempValues["token"] = appSession.user!!.token
                            val logObject = JSONObject()
                            logObject.put("quantity", glass.totalGlass)
                            logObject.put("uid", glass.uuid)
                            logObject.put("date", glass.date)
                            pendingWaterUid.add(glass.uuid)
                            logArray.put(logObject)
                        }
                        if (logArray.length() > 0) {
                            tempValues["json"] = logArray.toString()
                            updateRecordToServer(tempValues, "glass/add", pendingWaterUid)
                        }
                    })
                }

                "foods" -> {
                    // Deleted meals are selected by their "delete" status, and each one is removed
                    // with its own request instead of a batch.
                    val deletedFoods = Observable.create<List<DBUserMeal>> { emitter ->
                        emitter.onNext(
                                db!!.userMealsDAO()
                                        .getAllDeletedMeals(
                                                appSession.user!!.id.toString(),
                                                "delete"
                                        )
                        )
                    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    deletedFoods.subscribeBy(onNext = { deletedFoodsList ->
                        Log.e(
                                javaClass.name,
                                "deleted meal count " + deletedFoodsList.size
                        )
                        for (meal in deletedFoodsList) {
                            // The same map object is reused for every meal. The "foods" branch of
                            // updateRecordToServer reads values["uid"] while it builds the call,
                            // before the next loop pass overwrites the value.
                            tempValues["uid"] = meal.uuid
                            // No uuid list is passed, so the default list with one empty string is
                            // used, and the success handler has no "foods" branch that changes the
                            // local row.
                            updateRecordToServer(tempValues, "foods")
                        }
                    })
                }

                "foods/add/multiple" -> {
                    // Every pending meal goes into one JSON array, sent under the form key
                    // "options" rather than "json". One successful response marks all of the
                    // collected uuids as uploaded.
                    val logArray = JSONArray()
                    val pendingMealUid = ArrayList<String>()
                    val uploadableFoodLogs = Observable.create<List<DBUserMeal>> { emitter ->
                        emitter.onNext(
                                db!!.userMealsDAO()
                                        .getAllPendingMeals(
                                                appSession.user!!.id.toString(),
                                                ""
                                        )
                        )
                    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    uploadableFoodLogs.subscribeBy(onNext = { pendingFoodLogs ->
                        Log.e(
                                javaClass.name,
                                "pending food " + pendingFoodLogs.size
                        )
                        if (pendingFoodLogs.isEmpty()) {
                            return@subscribeBy
                        }
                        for (foodLog in pendingFoodLogs) {
                            // The token is only added when there is at least one pending meal,
                            // because of the empty check above.
                            tempValues["token"] = appSession.user!!.token
                            val logObject = JSONObject()
                            logObject.put("meal_type", foodLog.mealType)
                            logObject.put("foods_id", foodLog.fId)
                            logObject.put("units_id", foodLog.subId)
                            logObject.put("quantity", foodLog.quantity)
                            // Nutrient values are sent as their toString() text, while quantity,
                            // ids and date go in as JSON values of their own types.
                            logObject.put("protein", foodLog.protein.toString())
                            logObject.put("carbs", foodLog.carbs.toString())
                            logObject.put("fats", foodLog.fats.toString())
                            logObject.put("fiber", foodLog.fiber.toString())
                            logObject.put("calories", foodLog.calories.toString())
                            logObject.put("uid", foodLog.uuid)
                            logObject.put("date", foodLog.date)

                            // The uuid is recorded in the same pass as its JSON entry, so the uid
                            // list and the "options" array line up one to one.
                            pendingMealUid.add(foodLog.uuid)
                            logArray.put(logObject)
                        }
                        tempValues["options"] = logArray.toString()
                        updateRecordToServer(tempValues, "foods/add/multiple", pendingMealUid)
                    })
                }

                "workout_log" -> {
                    // Pending workouts are sent as one batch under "json". On success
                    // updateWorkoutUploadStatus marks every collected uuid as uploaded.
                    val logArray = JSONArray()
                    val pendingWorkoutUid = ArrayList<String>()
                    val uploadableWorkoutLogs = Observable.create<List<DBUserWorkout>> { emitter ->
                        emitter.onNext(
                                db!!.userWorkoutDAO()
                                        .getAllPendingWorkout(
                                                appSession.user!!.id.toString(),
                                                ""
                                        )
                        )
                    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    uploadableWorkoutLogs.subscribeBy(onNext = { pendingWorkoutLogs ->
                        Log.e(
                                javaClass.name,
                                "pending workout " + pendingWorkoutLogs.size
                        )
                        if (pendingWorkoutLogs.isEmpty()) {
                            return@subscribeBy
                        }
                        for (workoutLog in pendingWorkoutLogs) {
                            tempValues["token"] = appSession.user!!.token
                            val logObject = JSONObject()
                            // The uid in each entry is the same uuid that goes into
                            // pendingWorkoutUid, which ties the server record to the local row.
                            logObject.put("uid", workoutLog.uuid)
                            logObject.put("exercise_id", workoutLog.workoutId)
                            // select, time, distance and steps come straight from the row, so a
                            // workout type that uses only some of them still sends every key.
                            logObject.put("select", workoutLog.select)
                            logObject.put("time", workoutLog.timeInMin)
                            logObject.put("distance", workoutLog.measurement)
                            logObject.put("steps", workoutLog.steps)
                            logObject.put("calories", workoutLog.calories.toString())
                            logObject.put("date", workoutLog.date)
                            pendingWorkoutUid.add(workoutLog.uuid)
                            logArray.put(logObject)
                        }
                        tempValues["json"] = logArray.toString()
                        updateRecordToServer(tempValues, "workout_log", pendingWorkoutUid)
                    })
                }

                "remove_workout_log" -> {
                    // Workouts in "delete" status are removed from the server one by one. Only
                    // after a successful response is the local row removed for good, by
                    // hardDeleteWorkout.
                    val deletedWorkoutLogs = Observable.create<List<DBUserWorkout>> { emitter ->
                        emitter.onNext(
                                db!!.userWorkoutDAO()
                                        .getAllDeletedWorkout(
                                                appSession.user!!.id.toString(),
                                                "delete"
                                        )
                        )
                    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    // One request per row. The local delete for a row waits for the response to
                    // that row's own request, so a failed request leaves the row in "delete"
                    // status for the next run.
                    deletedWorkoutLogs.subscribeBy(onNext = { deletedWorkoutLogs ->
                        Log.e(javaClass.name, "deleted workout count " + deletedWorkoutLogs.size)
                        for (workoutLog in deletedWorkoutLogs) {
                            tempValues["uid"] = workoutLog.uuid
                            // each request keeps its own uid for the delete after the response
                            updateRecordToServer(HashMap(tempValues), "remove_workout_log")
                        }
                    })
                }

                "update_workout_log" -> {
                    // Workouts in "edited" status are sent in the same JSON shape as new workouts,
                    // but to the update endpoint.
                    val updatedWorkoutLogs = JSONArray()
                    val updatedWorkoutUid = java.util.ArrayList<String>()
                    val workoutTemp = Observable.create<List<DBUserWorkout>> { emitter ->
                        emitter.onNext(
                                db!!.userWorkoutDAO()
                                        .getAllUpdatedWorkout(
                                                appSession.user!!.id.toString(),
                                                "edited"
                                        )
                        )
                    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    // The success branch reuses updateWorkoutUploadStatus, so an edited row goes
                    // back to "uploaded" status once the server accepts it.
                    workoutTemp.subscribeBy(onNext = { workouts ->
                        Log.e(javaClass.name, "deleted workout count " + workouts.size)
                        for (workoutLog in workouts) {
                            tempValues["token"] = appSession.user!!.token
                            val tempLogObject = JSONObject()
                            tempLogObject.put("uid", workoutLog.uuid)
                            tempLogObject.put("exercise_id", workoutLog.workoutId)
                            tempLogObject.put("select", workoutLog.select)
                            tempLogObject.put("time", workoutLog.timeInMin)
                            tempLogObject.put("distance", workoutLog.measurement)
                            tempLogObject.put("steps", workoutLog.steps)
                            tempLogObject.put("calories", workoutLog.calories.toString())
                            tempLogObject.put("date", workoutLog.date)
                            updatedWorkoutUid.add(workoutLog.uuid)
                            updatedWorkoutLogs.put(tempLogObject)
                        }
                        tempValues["json"] = updatedWorkoutLogs.toString()
                        updateRecordToServer(tempValues, "update_workout_log", updatedWorkoutUid)
                    })

                }

                "add-recent-video" -> {
                    // Recent videos in "edited" status are sent one request per video, with the
                    // video id and stop time as plain form fields instead of a JSON array.
                    val uploadableRecentVideoLogs = Observable.create<List<DBRecentVideoValues>> { emitter ->
                        emitter.onNext(
                                db!!.recentVideoDAO()
                                        .getRecentVideoToUpload("edited")
                        )
                    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    // After the empty check, each video in the list leads to its own
                    // updateRecordToServer call.
                    uploadableRecentVideoLogs.subscribeBy(onNext = { uploadableRecentVideoLogs ->
                        Log.e(javaClass.name, "pending workout " + uploadableRecentVideoLogs.size)
                        if (uploadableRecentVideoLogs.isEmpty())
                            return@subscribeBy
                        for (recentVideoLog in uploadableRecentVideoLogs) {
                            // A fresh list is made for each video, so a success marks only the
                            // video id that belongs to that request.
                            val uploadedVideoUid = java.util.ArrayList<String>()
                            tempValues["token"] = appSession.user!!.token
                            // The id and stop_time keys are overwritten on each pass of the loop
                            // over the one shared map.
                            tempValues["id"] = recentVideoLog.videoId
                            tempValues["stop_time"] = recentVideoLog.stopTime
                            uploadedVideoUid.add(recentVideoLog.videoId)
                            updateRecordToServer(
                                    tempValues, "add-recent-video",
                                    uploadedVideoUid
                            )
                        }
                    })
                }

            }
        } catch (exp: Exception) {
            // Setup errors are only printed. Rows keep their status, so the next call with the
            // same case tries again.
            exp.printStackTrace()
        }
    }


    /**
     * Sends one request for a case and, on success, applies the local change. The uuid list is
     * only used by the batch and video cases, and it defaults to a list holding one empty string.
     */
    fun updateRecordToServer(
            values: HashMap<String, String>,
            case: String,
            uuid: ArrayList<String> = arrayListOf("")
    ) {
        // A new ApiInterface proxy is created from the shared ApiClient.client on each call.
        val apiService = ApiClient.client.create(ApiInterface::class.java)
        val call: Call<Result>?
        val result = LiveDataResult()

        try {
            // Each case maps to one ApiInterface method, with "bearer " plus the session token as
            // the auth value. The batch, video and weight cases send the whole map, while the two
            // remove cases send only values["uid"], which must be present.
            when (case) {

                "glass/add" -> call = apiService.addMultipleGlassToServer(
                        "bearer " + appSession.user!!.token,
                        values
                )

                "foods/add/multiple" -> call = apiService.addMultipleFoodToServer(
                        "bearer " + appSession.user!!.token,
                        values
                )

                "workout_log" -> call = apiService.addMultipleWorkout(
                        "bearer " + appSession.user!!.token,
                        values
                )

                "update_workout_log" -> call = apiService.updateWorkoutFromServer(
                        "bearer " + appSession.user!!.token,
                        values
                )

                "foods" -> call = apiService.removeSingleFoodFromServer(
                        "bearer " + appSession.user!!.token,
                        values["uid"]!!
                )

                "remove_workout_log" -> call = apiService.removeWorkoutFromServer(
                        "bearer " + appSession.user!!.token,
                        values["uid"]!!
                )

                "add-recent-video" -> call = apiService.addRecentWatchVideoToLog(
                        "bearer " + appSession.user!!.token,
                        values
                )

                "weightlog" -> call = apiService.addWeightLog(
                        "bearer " + appSession.user!!.token,
                        values
                )

                else -> {
                    // An unknown case sends nothing and leaves the local rows as they are.
                    return
                }
            }
            if (call == null)
                return

            // Parameters are logged before the request is queued, with the token value masked.
            printParas(values, case)
            // subscribeOn(io) runs the enqueue off the caller's thread. observeOn(io) runs the
            // handlers below on an io thread, whatever thread Retrofit uses for its callback.
            val observable = getDataObservable(call).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
            // A network failure or a non-2xx response ends here. Because no local row changes, the
            // rows keep their pending, edited or deleted status and are selected again by the next
            // addDataToServer run with the same case.
            observable.subscribeBy(onError = {
                Log.d(
                        javaClass.name,
                        "===================== Response On Error AddDataOnServer : $case================="
                )
                it.printStackTrace()
                result.errorType = 3
                result.isSuccess = (false)
            }, onNext = {
                val gson = Gson()
                val json = gson.toJson(it)
                Log.d(
                        javaClass.name,
                        "===================== Response On Next AddDataOnServer : $case ================="
                )
                Log.d(javaClass.name, "Response :  $json")
                val dao = UserDAO()
                val status = dao.parseSuccessCheck(json)

                if (status.statusCode) {
                    // The body is turned back into JSON with Gson and checked by
                    // UserDAO.parseSuccessCheck. Local rows change only when statusCode is true,
                    // so a 2xx reply with a failure status behaves like an error.
                    when (case) {

                        "glass/add" -> {
                            // Marks every glass uuid from the batch as uploaded in one DAO call.
                            updateGlassUploadStatus(uuid)
                        }

                        "foods/add/multiple" -> {
                            updateMultipleFoodUploadStatus(uuid)
                        }

                        "workout_log" -> {
                            updateWorkoutUploadStatus(uuid)
                        }

                        "weightlog" -> {
                            updateWeightLogUploadStatus(uuid)
                        }

                        "update_workout_log" -> {
                            updateWorkoutUploadStatus(uuid)
                        }

                        "remove_workout_log" -> {
                            // Uses the uid from the map, since the remove case passes no uuid
                            // list.
                            hardDeleteWorkout(values["uid"]!!)
                        }

                        "add-recent-video" -> {
                            // Here the list holds video ids rather than row uuids, matching what
                            // addDataToServer collected.
                            updateRecentAddedVideoStatus(uuid)
                        }
                    }
                }
            })
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    /**
     * Turns Retrofit's callback-based enqueue into an Observable. The request is only sent when
     * the Observable is subscribed to. A 2xx response gives one onNext with the body, a failure or
     * non-2xx response gives onError, and onComplete is never called.
     */
    private fun getDataObservable(call: Call<Result>, params: Array<String> = arrayOf("")): Observable<Result> {
        // Logs the request URL, method and header names only, not header values, so the bearer
        // token does not reach the log here.
        Log.d(javaClass.name, "ServiceUrl   :  " + call.request().url())
        Log.d(javaClass.name, "Headers      :  " + call.request().headers().names())
        Log.d(javaClass.name, "Method       :  " + call.request().method())
        if (dataObservable == null) {
            // The lock is held only while the Observable is built. The request itself is sent
            // later, when updateRecordToServer subscribes.
            return synchronized(AddFoodToServer::class) {
                Observable.create<Result>(
                        ObservableOnSubscribe { emitter ->
                            try {
                                // A Retrofit Call can only be enqueued once, so subscribing a
                                // second time would throw IllegalStateException, which the catch
                                // below prints.
                                call.enqueue(object : Callback<Result> {
                                    override
                                    fun onFailure(
                                            call: Call<Result>,
                                            t: Throwable
                                    ) {
                                        Log.d(
                                                javaClass.name,
                                                "===================== On Response Failure ================="
                                        )
                                        t.printStackTrace()
                                        // The real cause is printed here, but downstream gets a
                                        // new Throwable with no message or cause.
                                        emitter.onError(Throwable())
                                    }

                                    override
                                    fun onResponse(
                                            call: Call<Result>,
                                            response: Response<Result>
                                    ) {
                                        if (response.isSuccessful) {
                                            // Only a successful HTTP status reaches onNext.
                                            // Whether the server accepted the data is decided
                                            // later by parseSuccessCheck.
                                            emitter.onNext(response.body()!!)
                                        } else {
                                            Log.d(
                                                    javaClass.name,
                                                    "===================== Response ================="
                                            )
                                            Log.d(
                                                    javaClass.name,
                                                    "Response message :  " + response.message()
                                            )
                                            Log.d(
                                                    javaClass.name,
                                                    "Response body :  " + response.body()
                                            )
                                            Log.d(
                                                    javaClass.name,
                                                    "Response error :  " + response.errorBody()
                                            )
                                            Log.d(
                                                    javaClass.name,
                                                    "Response code :  " + response.code()
                                            )
                                            // A non-2xx reply is logged with its message, code,
                                            // body and error body, then turned into the same bare
                                            // Throwable used for failures.
                                            emitter.onError(Throwable())
                                            emitter.isDisposed
                                        }
                                    }
                                })
                            } catch (exp: Exception) {
                                exp.printStackTrace()
                            }
                        })
            }
        }
        return (dataObservable)!!
    }

    /**
     * Removes the workout row for good once the server has confirmed the delete. The returned
     * count is ignored.
     */
    private fun hardDeleteWorkout(uid: String) {
        val db = BaseDB.getInstance(context)
        // The order of observeOn and subscribeOn here does not matter: subscribeOn still runs the
        // DAO call on an io thread.
        val observable = Observable.create<Int>({ emitter ->
            emitter.onNext(db!!.userWorkoutDAO().hardDeleteWorkoutById(uid))
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
        observable.subscribeBy(onNext = {

        })
    }

    private fun updateWorkoutUploadStatus(uid: String) {
        val db = BaseDB.getInstance(context)
        val observable = Observable.create<Int>({ emitter ->
            emitter.onNext(
                    db!!.userWorkoutDAO()
                            .updateUploadStatusByUuid("uploaded", uid)
            )
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
        observable.subscribeBy(onNext = {

        })
    }

    /**
     * Sets "uploaded" on every uuid in the list with one DAO call. Both the add-workout and
     * update-workout cases use it.
     */
    private fun updateWorkoutUploadStatus(uid: ArrayList<String>) {
        val db = BaseDB.getInstance(context)
        val observable = Observable.create<Int>({ emitter ->
            emitter.onNext(
                    db!!.userWorkoutDAO()
                            .updateUploadStatusByUUIDS("uploaded", uid)
            )
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
        observable.subscribeBy(onNext = {

        })
    }

    /**
     * Marks the listed video ids as uploaded, and the next "add-recent-video" sync skips them
     * unless they are set back to "edited".
     */
    private fun updateRecentAddedVideoStatus(uid: ArrayList<String>) {
        val db = BaseDB.getInstance(context)
        val observable = Observable.create<Int>({ emitter ->
            emitter.onNext(
                    db!!.recentVideoDAO()
                            .updateRecentAddedStatusByIds("uploaded", uid)
            )
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
        observable.subscribeBy(onNext = {

        })
    }

    /**
     * Marks every meal uuid from the "foods/add/multiple" batch as uploaded.
     */
    private fun updateMultipleFoodUploadStatus(uid: ArrayList<String>) {
        val db = BaseDB.getInstance(context)
        val observable = Observable.create<Int>({ emitter ->
            emitter.onNext(db!!.userMealsDAO().updateUploadStatusByUUIDS("uploaded", uid))
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
        observable.subscribeBy(onNext = {

        })
    }

    /**
     * Only reached through the "weightlog" case, whose caller supplies the uuid list. With the
     * default list it is called with one empty string.
     */
    private fun updateWeightLogUploadStatus(uid: ArrayList<String>) {
        val db = BaseDB.getInstance(context)
        val observable = Observable.create<Int>({ emitter ->
            emitter.onNext(
                    db!!.userWeightDAO()
                            .updateUploadStatusByUuid("uploaded", uid)
            )
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
        observable.subscribeBy(onNext = {

        })
    }

    /**
     * Sets "uploaded" on all glass uuids sent in the batch, so the next "glass/add" run no longer
     * selects them.
     */
    private fun updateGlassUploadStatus(uid: ArrayList<String>) {
        val db = BaseDB.getInstance(context)
        val observable = Observable.create<Int>({ emitter ->
            emitter.onNext(
                    db!!.userWaterDAO()
                            .updateUploadStatusByUuid("uploaded", uid)
            )
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
        observable.subscribeBy(onNext = {

        })
    }

}
