/*
 * Pulls the signed-in user's meals, workouts and glass counts from the REST API and mirrors the
 * meals and workouts into the local database. Each public method builds a Retrofit call with the
 * session's bearer token and logs the request. It then wraps the call in an Observable through
 * getDataObservable and subscribes on the io scheduler. The meal and workout handlers round-trip
 * the response through Gson into a typed DTO and map each item to an entity. When the list is
 * non-empty, they clear the table and insert all rows in a second io-scheduled Observable. The
 * water handler only logs the response.
 */
package com.normetix.tasks

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.dto.AllUserMealDTO
import com.normetix.util.AppSession
import com.normetix.util.Data.Retrofit.Model.Result
import com.normetix.util.Utilities
import com.normetix.util.dto.AllWorkoutDTO

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoadUserDataForDB(var context: Context) {

    /**
     * Volatile so a value written on one io thread is seen by a check on another thread in
     * getDataObservable.
     */
    @Volatile
    private var dataObservable: Observable<Result>? = null
    /**
     * Source of the bearer token sent with every call and of the user id stamped on each stored
     * row.
     */
    var appSession: AppSession = AppSession.getInstance(context)
    var utilities: Utilities = Utilities.getInstance(context)

    fun getData(userId: String = "") {

        val values = HashMap<String, String>()

        val apiInterface = ApiClient.client.create(ApiInterface::class.java)
        var liveDataResult = LiveDataResult()

        try {
            // If no user is in the session, user!! throws before any request is made, and the
            // outer catch only prints the trace.
            val call: Call<Result> = apiInterface.getUserFoodData("bearer ${appSession.user!!.token}")
            var baseDB = BaseDB.getInstance(context)

            // values is still empty here, so only the start/end markers and the service URL are
            // logged.
            printParas(values, "diet-plan")

            // observeOn(io) moves onNext, including the Gson mapping and the first table delete,
            // off whichever thread delivered the Retrofit callback.
            val observable = getDataObservable(call).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

            // subscribeBy's onError also receives any exception thrown inside onNext, such as a
            // missing result list hitting result!!, because RxJava's lambda observer routes it
            // there.
            observable.subscribeBy(

                    onError = {

                        Log.d(javaClass.name, "===================== Response On Error DataLoad =================")

                        it.printStackTrace()
                        liveDataResult.errorType = 3
                        liveDataResult.isSuccess = false

                    },

                    onNext = {

                        val jsonObject = Gson().toJson(it)

                        Log.d(javaClass.name, "===================== Response On Next DataLoad diet-plan =================")
                        Log.d(javaClass.name, "Response :  $jsonObject")

                        val allUserMealDTO: AllUserMealDTO = Gson().fromJson<AllUserMealDTO>(jsonObject, AllUserMealDTO::class.java)

                        Log.d(javaClass.name, "user food list size : " + allUserMealDTO.result!!.size)

                        val data = mutableListOf<DBUserMeal>()

                        allUserMealDTO.result!!.forEach {

                            // userId comes from the session user, not from the getData parameter,
                            // so every row is tied to whoever is logged in.
                            val meal = DBUserMeal()
                            meal.uuid = it.uId
                            meal.userId = appSession.user!!.id.toString()
                            meal.fId = it.fId
                            meal.name = it.name
                            // The nutrient values are converted to Double for the entity, so a
                            // calories value of 250 is stored as 250.0.
                            meal.calories = it.calories.toDouble()
                            meal.protein = it.protein.toDouble()
                            meal.carbs = it.carbs.toDouble()
                            meal.fats = it.fats.toDouble()
                            meal.fiber = it.fiber.toDouble()
                            meal.unit = it.unit
                            meal.quantity = it.quantity
                            meal.status = ""
                            meal.date = it.date
                            // Every row built from a server response gets the same fixed status
                            // strings: status empty and uploadStatus "uploaded".
                            meal.uploadStatus = "uploaded"
                            meal.mealType = it.mealType

                            data.add(meal)
                        }

                        if (baseDB == null)
                            baseDB = BaseDB.getInstance(context)

                        if (allUserMealDTO.result!!.isNotEmpty()) {

                            // Reached only for a non-empty list, so an empty server response
                            // leaves the existing local meals untouched.
                            try {

                                // This delete runs synchronously on the onNext thread before the
                                // insert task is even created.
                                baseDB!!.userMealsDAO().deleteAllMeals()

                                Observable.create(ObservableOnSubscribe<List<Long>> {

                                    if (baseDB == null)
                                        baseDB = BaseDB.getInstance(context)

                                    // Clearing again inside the task, right before addAllMeal on
                                    // the same thread, means the insert always lands in an empty
                                    // table.
                                    baseDB!!.userMealsDAO().deleteAllMeals()

                                    // addAllMeal returns one row id per inserted meal, so the
                                    // logged total should match data.size.
                                    it.onNext(baseDB!!.userMealsDAO().addAllMeal(data))

                                }).subscribeOn(Schedulers.io())
                                        .observeOn(Schedulers.io()).subscribeBy(
                                                onError = {
                                                    it.printStackTrace()
                                                },
                                                onNext = {

                                                    Log.d(javaClass.name, "user meals added total : " + it.size)

                                                })


                            } catch (e: Exception) {
                                // Catches only synchronous failures of the first delete or of
                                // subscribing; errors inside the insert task go to its own
                                // onError.
                                e.printStackTrace()
                            }
                        }

                    })
        } catch (e: Exception) {
            // Also catches a null session user from the token lookup, so a failed start is silent
            // apart from this trace.
            e.printStackTrace()
        }
    }

    fun getWorkoutData() {

        val values = HashMap<String, String>()

        val apiInterface = ApiClient.client.create(ApiInterface::class.java)
        var liveDataResult = LiveDataResult()

        try {
            // values is passed to the API here but never filled, so the request carries no extra
            // parameters.
            val call: Call<Result> = apiInterface.getUserWorkout("bearer ${appSession.user!!.token}", values)
            var baseDB = BaseDB.getInstance(context)

            // The service name given here is used only for the log line, not for the actual
            // request URL.
            printParas(values, "workout_log")

            val observable = getDataObservable(call).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

            observable.subscribeBy(

                    onError = {

                        Log.d(javaClass.name, "===================== Response On Error DataLoad =================")

                        it.printStackTrace()
                        liveDataResult.errorType = 3
                        liveDataResult.isSuccess = false

                    },

                    onNext = {

                        val jsonObject = Gson().toJson(it)

                        Log.d(javaClass.name, "===================== Response On Next DataLoad workout_log =================")
                        Log.d(javaClass.name, "Response :  $jsonObject")

                        val allUserWorkoutDTO: AllWorkoutDTO = Gson().fromJson<AllWorkoutDTO>(jsonObject, AllWorkoutDTO::class.java)

                        Log.d(javaClass.name, "user workout list size : " + allUserWorkoutDTO.result!!.size)

                        var workoutsList = mutableListOf<DBUserWorkout>()

                        allUserWorkoutDTO.result!!.forEach {

                            val workout = DBUserWorkout()
                            workout.userId = appSession.user!!.id.toString()
                            workout.uuid = it.uId
                            workout.date = it.date
                            workout.workoutId = it.workoutId.toString()
                            workout.select = it.select
                            // Going through Double before Int lets fractional times load and
                            // truncates them: a time of 12.7 becomes 12 minutes.
                            workout.timeInMin = it.time.toDouble().toInt()
                            workout.measurement = it.distance
                            workout.calories = it.calories.toDouble()
                            workout.steps = it.steps
                            workout.name = it.name
                            workout.measurement = it.distance
                            workout.uploadStatus = "uploaded"
                            workout.workoutType = it.workoutType

                            workoutsList.add(workout)
                        }

                        if (baseDB == null)
                            baseDB = BaseDB.getInstance(context)

                        if (allUserWorkoutDTO.result!!.isNotEmpty()) {

                            // Same replace-all order as for meals: delete, then delete and bulk
                            // insert inside an io task.
                            try {

                                baseDB!!.userWorkoutDAO().deleteAllWorkout()

                                Observable.create(ObservableOnSubscribe<List<Long>> {

                                    if (baseDB == null)
                                        baseDB = BaseDB.getInstance(context)

                                    baseDB!!.userWorkoutDAO().deleteAllWorkout()

                                    it.onNext(baseDB!!.userWorkoutDAO().addAllWorkout(workoutsList))

                                }).subscribeOn(Schedulers.io())
                                        .observeOn(Schedulers.io()).subscribeBy(
                                                onError = {
                                                    it.printStackTrace()
                                                },
                                                onNext = {

                                                    Log.d(javaClass.name, "user workout added total : " + it.size)

                                                })


                            } catch (e: Exception) {
                                // Only catches failures thrown while clearing the table or
                                // subscribing the insert task.
                                e.printStackTrace()
                            }
                        }

                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the other two loaders, the response is only logged; nothing is written to the
     * database.
     */
    fun getWaterData() {

        val values = HashMap<String, String>()

        val apiInterface = ApiClient.client.create(ApiInterface::class.java)
        var liveDataResult = LiveDataResult()

        try {
            val call: Call<Result> = apiInterface.getUserGlassCount("bearer ${appSession.user!!.token}", values)
            // The returned database instance is not kept; only the call to getInstance is made.
            BaseDB.getInstance(context)

            printParas(values, "glass/add")

            val observable = getDataObservable(call).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

            observable.subscribeBy(

                    onError = {

                        Log.d(javaClass.name, "===================== Response On Error DataLoad =================")

                        it.printStackTrace()
                        liveDataResult.errorType = 3
                        liveDataResult.isSuccess = false

                    },

                    onNext = {

                        val jsonObject = Gson().toJson(it)

                        Log.d(javaClass.name, "===================== Response On Next DataLoad glass/add =================")
                        Log.d(javaClass.name, "Response :  $jsonObject")

                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs a request summary as the service URL followed by one line per parameter, between start
     * and end markers.
     */
    private fun printParas(values: HashMap<String, String>, ServiceName: String) {
        val entries = values.entries
        Log.d(this::class.java.name, "======================= WEB REQUEST START =======================")
        // The logged URL is built from a fixed base plus ServiceName, independent of the URL the
        // call really uses.
        Log.d(this::class.java.name, " ServiceUrl : " + "http://fitness-api.example/api/v1/".replace("baseurl", "") + ServiceName)
        for ((key, value) in entries) {
            Log.d(this::class.java.name, " " + key + " : " + value)
        }
        Log.d(this::class.java.name, "======================= WEB REQUEST END =========================")
    }

    /**
     * Wraps the one-shot Retrofit call in an Observable; enqueue runs only when the Observable is
     * subscribed.
     */
    private fun getDataObservable(call: Call<Result>, params: Array<String> = arrayOf("")): Observable<Result> {

        Log.d(javaClass.name, "ServiceUrl   :  " + call.request().url())
        // Only header names are logged so the bearer token stays out of the log
        Log.d(javaClass.name, "Headers      :  " + call.request().headers().names())
        // These three logs run at wrapping time, before the request is sent.
        Log.d(javaClass.name, "Method       :  " + call.request().method())

        if (dataObservable == null) {

            // Creation is serialized on the class object, so concurrent callers build their
            // Observables one at a time.
            return synchronized(LoadUserDataForDB::class) {

                // A Retrofit Call can be executed once, so a second subscription makes enqueue
                // throw, and that exception is only printed by the catch below.
                Observable.create<Result> { emitter ->

                    try {

                        call.enqueue(object : Callback<Result> {
                            override fun onFailure(call: Call<Result>?, t: Throwable?) {
                                // Network or conversion failures arrive here, not in onResponse.
                                Log.d(javaClass.name, "===================== On Response Failure =================")

                                t!!.printStackTrace()

                                // Subscribers get a new, empty Throwable, so the real cause is
                                // visible only in the printed stack trace.
                                emitter.onError(Throwable())
                            }

                            override fun onResponse(call: Call<Result>?, response: Response<Result>?) {
                                // body() is null for non-2xx responses; for those, the error
                                // details are in errorBody().
                                val result = response!!.body()

                                if (response.isSuccessful) {
                                    // Emits a single item and never calls onComplete, so each
                                    // subscription sees at most one Result.
                                    emitter.onNext(result!!)

                                } else {
                                    Log.d(javaClass.name, "===================== Response =================")
                                    Log.d(javaClass.name, "Response message :  " + response.message())
                                    Log.d(javaClass.name, "Response body :  " + response.body())
                                    Log.d(javaClass.name, "Response error :  " + response.errorBody())
                                    // A non-2xx status such as 401 or 500 is logged with its
                                    // message and code before the error is signalled.
                                    Log.d(javaClass.name, "Response code :  " + response.code())


                                    // As in onFailure, the status code is not carried in the
                                    // Throwable sent downstream.
                                    emitter.onError(Throwable())

                                    if (!emitter.isDisposed) {
                                    }
                                }
                            }
                        })
                    } catch (e: Exception) {
                        // Only exceptions thrown synchronously by enqueue land here; the emitter
                        // is not told about them.
                        e.printStackTrace()
                    }
                }
            }

        }
        // Reached only when dataObservable is already set; that stored instance is then returned
        // in place of wrapping the given call.
        return dataObservable!!
    }
}
