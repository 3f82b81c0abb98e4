/*
 * Downloads food and exercise catalogs from the REST API and stores them in the Room database.
 * Foods load either as a full paged reload or as incremental updates keyed on a last-updated
 * stamp. getData picks the request, getDataObservable turns the Retrofit call into an Observable,
 * and the insert methods convert each reply into DBFood or DBWorkout rows. Later requests chain
 * off the inserts: incremental loads loop through getLastFoodId, getPlan and insertFoodDataUpdate,
 * and paged loads loop through getFreshFood and insertFoodDataFresh, until the server returns no
 * foods. Progress goes to Home.UpdateFoodCall.updaingFoodCheck as "Loading" or "Loaded", and the
 * first reply is reported through dataListener.
 */
package com.normetix.tasks

import android.content.Context
import android.util.Log
import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.gson.Gson
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBFood
import com.normetix.DB.Entity.DBWorkout
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.MainActivity
import com.normetix.ui.Home
import com.normetix.util.AppSession
import com.normetix.util.Data.Retrofit.Model.Result
import com.normetix.util.Utilities
import com.normetix.util.dto.AllMealDTO
import com.normetix.util.dto.AllWorkoutDTO
import com.normetix.util.dto.MealsDTO
import com.normetix.util.dto.WorkoutDTO
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds mutable state that the chained callbacks share (page, lastUpdatedDate, dataListener).
 * These callbacks run on RxJava io threads and read and write the fields without locking, so two
 * loads started on one instance share the same page and stamp.
 */
class LoadDataForDB(context: Context) {
    var appSession: AppSession
    var context: Context
    var utilities: Utilities
    /**
     * Receives onFinish once per getData reply. getData replaces it only when given a non-null
     * listener, so a later call without one reuses the listener installed earlier.
     */
    var dataListener: LoadDataListener? = null
    var listener: LoadDataListener? = null
    @Volatile
    private var dataObservable: Observable<Result>? = null
    /**
     * One-based page number sent with per_page=500 in paged loads. It starts at 1 and advances
     * only after a page has been inserted in insertFoodDataFresh.
     */
    var page = 1
    /**
     * Sent as updated_at by getPlan. getData sets it from the caller, and getLastFoodId then
     * overwrites it after each incremental insert with the newest stamp stored in the food table.
     */
    var lastUpdatedDate = ""
    /**
     * Starts one load and returns at once, and the reply is handled later on an io thread. The
     * branches are: a non-empty type gives an exercise request; otherwise a non-empty lastUpdated
     * gives an incremental food request with updated_at; otherwise a paged food request for the
     * current page. onNext repeats the same tests on the same arguments, so the handler chosen
     * always matches the request that was sent.
     */
    fun getData(
        userId: String = "",
        listener: LoadDataListener? = null,
        type: String = "",
        foodId: String = "",
        lastUpdated: String = ""
    ) {
        val paras = HashMap<String, String>()
        val apiInterface =
            ApiClient.client.create(ApiInterface::class.java)
        val result = LiveDataResult()
        if (listener != null) {
            dataListener = listener
        }
        try {
            var call: Call<Result>? =
                null
            // A non-empty type loads exercises, otherwise foods (incremental when a date is given, paged otherwise)
            if (type.length > 0) {
                // The token is read with !!, so calling this before a user is in the session
                // throws NullPointerException. The catch at the end only prints it, so no request
                // is sent and the listener is never called.
                call = apiInterface.getExerciseData("bearer " + appSession.user!!.token)
            } else {
                if (lastUpdated.length > 0) {
                    Log.i("lastUpdatedDate ", "lastUpdatedDate >> " + lastUpdated)
                    lastUpdatedDate = lastUpdated
                    paras["updated_at"] = lastUpdatedDate
                    call = apiInterface.getFoodData(
                        "bearer " + appSession.user!!.token,
                        paras
                    )
                } else {
                    // Example: with page still at its initial 1, this sends page=1 and
                    // per_page=500.
                    paras["page"] = page.toString()
                    paras["per_page"] = "500"
                    call = apiInterface.getFoodData(
                        "bearer " + appSession.user!!.token,
                        paras
                    )
                }
            }
            if (call != null) {
                printParas(paras, type)
                // subscribeOn and observeOn both use the io scheduler, so the database work in
                // onNext runs off the main thread. RxJava's subscribeBy routes any exception
                // thrown inside onNext to onError, for example a missing deletedRecords entry or a
                // null units list. The listener then receives onFinish(false) instead of
                // onFinish(true).
                getDataObservable(call).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io()).subscribeBy(
                        onError = {
                            Log.d(
                                javaClass.name,
                                "===================== Response On Error DataLoad ================="
                            )
                            it.printStackTrace()
                            result.errorType = 3
                            result.isSuccess = false
                            dataListener?.onFinish(false)
                        },
                        onNext = {
                            val res = Gson().toJson(it)
                            Log.d(
                                javaClass.name,
                                "===================== Response On Next DataLoad ================="
                            )
                            if (type.length > 0) {
                                // insertExerciseData replaces the whole workout table, but only
                                // when the reply contains at least one workout.
                                insertExerciseData(res)
                            } else {
                                if (lastUpdated.length > 0) {
                                    Log.e(
                                        javaClass.name,
                                        "Calling method >> When last date Found:  $lastUpdatedDate"
                                    )
                                    Log.d(
                                        javaClass.name,
                                        "Response on Food Data Load First:  $res"
                                    )
                                    // Incremental path: applies the server's deletions, replaces
                                    // the changed foods, then keeps asking for newer foods through
                                    // getPlan until a batch comes back empty.
                                    insertFoodData(res)
                                } else {
                                    Log.e(
                                        javaClass.name,
                                        "Calling method >> When no date Found:  $lastUpdatedDate"
                                    )
                                    // The full reload clears every stored food before page 1 is
                                    // written. Later pages fetched by getFreshFood append without
                                    // clearing. The clear runs synchronously on this io thread
                                    // before insertFoodDataFresh starts.
                                    BaseDB.getInstance(this.context)!!.foodDAO()
                                        .deleteAllFood()
                                    // onFinish(true) follows as soon as the insert method returns,
                                    // while its inserts and follow-up requests are still running
                                    // on other io threads. So true means the first reply was
                                    // received and parsed, not that the table is complete.
                                    insertFoodDataFresh(res)
                                }
                            }
                            dataListener?.onFinish(true)
                        })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the first incremental reply. The Result is serialized by Gson and parsed back as
     * AllMealDTO to get typed meals. Both branches read deletedRecords with get(0), so the reply
     * must carry at least one deletedRecords entry.
     */
    private fun insertFoodData(response: String) {
        val gson = Gson()
        val mealsList = gson.fromJson(
            response,
            AllMealDTO::class.java
        )
        Log.d(javaClass.name, "food list size : " + mealsList.result!!.size)
        var dbHelper: BaseDB? = BaseDB.getInstance(context)
        // Example trace: 0 foods reports Loaded and applies deletions only, with no getPlan. 500
        // foods reports Loading, inserts, then calls getPlan. 120 foods leaves the status
        // unchanged, inserts, then calls getPlan, whose reply reports Loaded if it is empty.
        if (mealsList.result!!.size == 0) {
            Home.UpdateFoodCall.updaingFoodCheck("Loaded", context)
            if (!mealsList.deletedRecords!!.get(0).deleteIds.isEmpty()) {
                Log.d(
                    javaClass.name,
                    "deleted list size : " + mealsList.deletedRecords.get(0).deleteIds.size
                )
                // deleteOldFoods schedules each delete as its own io task and returns without
                // waiting for any of them.
                deleteOldFoods(mealsList.deletedRecords.get(0).deleteIds)
            }
        } else {
            // A batch of exactly 500 reports Loading. A smaller non-empty batch leaves the status
            // unchanged until a later empty batch reports Loaded.
            if (mealsList.result!!.size == 500) {
                Home.UpdateFoodCall.updaingFoodCheck("Loading", context)
            }
            if (!mealsList.deletedRecords!!.get(0).deleteIds.isEmpty()) {
                Log.d(
                    javaClass.name,
                    "deleted list size : " + mealsList.deletedRecords.get(0).deleteIds.size
                )
                deleteOldFoods(mealsList.deletedRecords.get(0).deleteIds)
            }
            val dbFoods = ArrayList<DBFood>()
            // Remove stored copies of foods that are about to be re-inserted
            for (meal in mealsList.result) {
                // An id of 0 skips the lookup, so such a row is inserted without removing an older
                // copy. deleteFoodsById runs synchronously on this thread, so every old row is
                // gone before addAllFood runs.
                if(meal.id!=0){
                    val foodData: DBFood? = dbHelper!!.foodDAO().getFoodById(meal.id.toString())
                    if (foodData != null) {
                        Log.e(javaClass.name, "Calling method >> deleted Data:  $foodData")
                        deleteFoodsById(meal.id)
                    }
                }

            }
            for (meal in mealsList.result) {
                val dbFood = DBFood()
                Log.e(javaClass.name, "Calling method >> Added Data:  " + meal.id)
                dbFood.foodId = meal.id.toString()
                dbFood.name = meal.name
                dbFood.image = meal.image
                dbFood.keywords = meal.keywords
                dbFood.status = meal.status
                // If any of these fields is null, Kotlin's toString() stores the text "null". Only
                // updated is mapped to an empty string when null. A null units list throws inside
                // convertFoodListToString.
                dbFood.mealType = meal.mealType.toString()
                dbFood.units = convertFoodListToString(meal.units)
                dbFood.dietPreferenceName = meal.dietPreferenceName.toString()
                dbFood.preferredCuisineName = meal.preferredCuisineName.toString()
                dbFood.foodTypeName = meal.foodTypeName.toString()
                dbFood.dietPreference = meal.dietPreference.toString()
                dbFood.foodType = meal.foodType.toString()
                dbFood.preferredCuisine = meal.preferredCuisine.toString()
                if(meal.updated!=null){
                    dbFood.updated = meal.updated.toString()
                }else{
                    dbFood.updated = ""
                }

                dbFoods.add(dbFood)
            }
            if (mealsList.result.size > 0) {
                try {
                    MainActivity.isLoading = true
                    // addAllFood runs on an io thread, and getLastFoodId and getPlan are called
                    // only after it emits. So the stamp that is read already includes the rows
                    // just written. If the insert fails, onError only prints and the getPlan chain
                    // stops. The null check inside the lambda fetches the database again if the
                    // earlier lookup returned null.
                    Observable.create<List<Long>> { emitter: ObservableEmitter<List<Long>> ->
                        if (dbHelper == null) {
                            dbHelper = BaseDB.getInstance(context)
                        }
                        emitter.onNext(
                            dbHelper!!.foodDAO().addAllFood(dbFoods)
                        )
                    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .subscribeBy(onError = { it.printStackTrace() },
                            onNext = {
                                getLastFoodId()
                                getPlan()
                            }
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Handles every follow-up batch from getPlan. It performs the same replace-then-insert as
     * insertFoodData but does not read deletedRecords, so deletions are applied only from the
     * first reply. A non-empty batch inserts, refreshes the stamp and calls getPlan again.
     */
    private fun insertFoodDataUpdate(response: String) {
        val gson = Gson()
        val mealsList = gson.fromJson(
            response,
            AllMealDTO::class.java
        )
        Log.d(javaClass.name, "food list size : " + mealsList.result!!.size)
        var dbHelper: BaseDB? = BaseDB.getInstance(context)
        val dbFoods = ArrayList<DBFood>()
        // An empty batch stops the getPlan loop. It reports Loaded, logs the last food id, and
        // makes no further request.
        if (mealsList.result!!.size == 0) {
            Home.UpdateFoodCall.updaingFoodCheck("Loaded", context)
            Log.i(
                "Last added data",
                "Last added data on finish >> " + dbHelper!!.foodDAO().getLastFoodId()
            )
        } else {
            // Same rule as the first batch: exactly 500 foods reports Loading, and fewer leave the
            // status as it is.
            if (mealsList.result!!.size == 500) {
                Home.UpdateFoodCall.updaingFoodCheck("Loading", context)
            }
            // Remove stored copies of foods that are about to be re-inserted
            for (meal in mealsList.result) {
                if(meal.id!=0){
                    val foodData: DBFood? = dbHelper!!.foodDAO().getFoodById(meal.id.toString())
                    if (foodData != null) {
                        Log.e(javaClass.name, "Calling method >> deleted Data:  $foodData")
                        deleteFoodsById(meal.id)
                    }
                }

            }
            for (meal in mealsList.result) {
                val dbFood = DBFood()
                Log.e(javaClass.name, "Calling method >> Added Data:  " + meal.id)
                dbFood.foodId = meal.id.toString()
                dbFood.name = meal.name
                dbFood.image = meal.image
                dbFood.keywords = meal.keywords
                dbFood.status = meal.status
                dbFood.mealType = meal.mealType.toString()
                dbFood.units = convertFoodListToString(meal.units)
                dbFood.dietPreferenceName = meal.dietPreferenceName.toString()
                dbFood.preferredCuisineName = meal.preferredCuisineName.toString()
                dbFood.foodTypeName = meal.foodTypeName.toString()
                dbFood.dietPreference = meal.dietPreference.toString()
                dbFood.foodType = meal.foodType.toString()
                dbFood.preferredCuisine = meal.preferredCuisine.toString()
                if(meal.updated!=null){
                    dbFood.updated = meal.updated.toString()
                }else{
                    dbFood.updated = ""
                }

                dbFoods.add(dbFood)
            }
            if (mealsList.result.size > 0) {
                try {
                    MainActivity.isLoading = true
                    Observable.create<List<Long>> { emitter: ObservableEmitter<List<Long>> ->
                        if (dbHelper == null) {
                            dbHelper = BaseDB.getInstance(context)
                        }
                        emitter.onNext(
                            dbHelper!!.foodDAO().addAllFood(dbFoods)
                        )
                    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .subscribeBy(onError = { it.printStackTrace() },
                            onNext = {
                                getLastFoodId()
                                getPlan()
                            }
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reads getLastUpdatedStamp into lastUpdatedDate. No subscribeOn is applied, so the query runs
     * synchronously on the caller's io thread and the field is set before the caller's next step,
     * getPlan, reads it. If the DAO returns null, RxJava's emitter turns that into onError, which
     * only prints, and lastUpdatedDate keeps its old value.
     */
    private fun getLastFoodId() {
        try {
            var dbHelper: BaseDB? = BaseDB.getInstance(context)
            Observable.create<String> { emitter: ObservableEmitter<String> ->
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(context)
                }
                emitter.onNext(
                    dbHelper!!.foodDAO().getLastUpdatedStamp()
                )
            }.subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    lastUpdatedDate = it.toString()
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests the foods changed since lastUpdatedDate and passes each reply to
     * insertFoodDataUpdate, which calls back here while batches are non-empty. Errors are only
     * logged. dataListener is not notified, so a failed follow-up request ends the chain without
     * the caller being told.
     */
    fun getPlan() {
        val paras = HashMap<String, String>()
        Log.e(javaClass.name, "Calling method >> date after call  $lastUpdatedDate")
        paras["updated_at"] = lastUpdatedDate
        val apiInterface =
            ApiClient.client.create(ApiInterface::class.java)
        val result = LiveDataResult()
        try {
            val call =
                apiInterface.getFoodData("bearer " + appSession.user!!.token, paras)
            printParas(paras, "")
            getDataObservable(call).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribeBy(
                    onError = {
                        Log.d(
                            javaClass.name,
                            "===================== Response On Error DataLoad ================="
                        )
                        it.printStackTrace()
                        result.errorType = 3
                        result.isSuccess = false
                    },
                    onNext = {
                        val res = Gson().toJson(it)
                        Log.d(javaClass.name, "Response on Food Data Load Second:  $res")
                        insertFoodDataUpdate(res)


                    }
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the current page for the full reload without clearing the table. insertFoodDataFresh
     * advances page and calls back here only after the previous page's insert has emitted, so
     * pages are requested one after another, never in parallel.
     */
    fun getFreshFood() {
        Log.i("PagePrint", "PagePrint >> " + page)
        val paras = HashMap<String, String>()
        paras["page"] = page.toString()
        paras["per_page"] = "500"
        val apiInterface =
            ApiClient.client.create(ApiInterface::class.java)
        val result = LiveDataResult()
        try {
            val call =
                apiInterface.getFoodData("bearer " + appSession.user!!.token, paras)
            printParas(paras, "")
            getDataObservable(call).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribeBy(
                    onError = {
                        it.printStackTrace()
                        result.errorType = 3
                        result.isSuccess = false
                    },
                    onNext = {
                        val res = Gson().toJson(it)
                        Log.d(javaClass.name, "Response :  $res")
                        insertFoodDataFresh(res)
                    }
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps every food in the page to DBFood and inserts them with no per-id deletes. It relies on
     * the table having been cleared before page 1 in getData. deletedRecords is only logged, and
     * its !! throws if the list is absent.
     */
    private fun insertFoodDataFresh(response: String) {
        val gson = Gson()
        val mealsList = gson.fromJson(
            response,
            AllMealDTO::class.java
        )
        Log.d(javaClass.name, "food list size in Fresh : " + mealsList.result!!.size)
        Log.d(javaClass.name, "Deleted food list size : " + mealsList.deletedRecords!!.size)

        var dbHelper: BaseDB? = BaseDB.getInstance(context)

        val dbFoods = ArrayList<DBFood>()
        for (meal in mealsList.result) {
            val dbFood = DBFood()
            dbFood.foodId = meal.id.toString()
            dbFood.name = meal.name
            dbFood.image = meal.image
            dbFood.keywords = meal.keywords
            dbFood.status = meal.status
            dbFood.mealType = meal.mealType.toString()
            dbFood.units = convertFoodListToString(meal.units)
            dbFood.dietPreferenceName = meal.dietPreferenceName.toString()
            dbFood.preferredCuisineName = meal.preferredCuisineName.toString()
            dbFood.foodTypeName = meal.foodTypeName.toString()
            dbFood.dietPreference = meal.dietPreference.toString()
            dbFood.foodType = meal.foodType.toString()
            dbFood.preferredCuisine = meal.preferredCuisine.toString()
            if(meal.updated!=null){
                dbFood.updated = meal.updated.toString()
            }else{
                dbFood.updated = ""
            }
            dbFoods.add(dbFood)
        }

        Log.e(
            javaClass.name,
            "FoodDataSize " + mealsList!!.result!!.size
        )
        // Example trace: pages 1 to 3 return 500 foods each and page 4 returns 0. Each of the
        // three inserts advances page and fetches the next page. Page 4 reports Loaded, and page
        // ends at 4.
        if (mealsList.result.size > 0) {
            try {
                // If addAllFood fails, onError only prints, so paging stops and Loaded is never
                // reported for this load.
                Observable.create<List<Long>> { emitter: ObservableEmitter<List<Long>> ->
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(context)
                    }
                    emitter.onNext(
                        dbHelper!!.foodDAO().addAllFood(dbFoods)
                    )
                }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribeBy(onError = { it.printStackTrace() },
                        onNext = {
                            Log.d(
                                javaClass.name,
                                "food added total , Page : " + it.size + " ,  " + page
                            )
                            // Keep paging until the server returns an empty page
                            page++
                            getFreshFood()
                        }
                    )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Loading is reported right after the insert is scheduled, before it completes. Loaded
            // comes only from an empty page.
            Home.UpdateFoodCall.updaingFoodCheck("Loading", context)
        } else {
            Home.UpdateFoodCall.updaingFoodCheck("Loaded", context)
        }

    }

    /**
     * Deletes each id from the server's deleted list with a bound parameter, one asynchronous io
     * task per id. The results are only logged, and the method returns before any delete has run.
     */
    private fun deleteOldFoods(response: List<String>) {
        var dbHelper: BaseDB? = BaseDB.getInstance(context)
        if (!response.isEmpty() && response.size > 0) {
            val foodIds = ArrayList<String>()
            for (meal in response) {
                Log.i("DeletedFoodIds", "DeletedFoodIds >> " + meal)
                val queryString = "DELETE FROM dbFood WHERE foodId = ?"

                val query = SimpleSQLiteQuery(queryString, arrayOf<Any?>(meal))
                try {
                    Observable.create { emitter: ObservableEmitter<Int> ->
                        if (dbHelper == null) {
                            dbHelper = BaseDB.getInstance(context)
                        }
                        emitter.onNext(
                            dbHelper!!.foodDAO().deleteFoodByFoodIds(query)
                        )
                    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .subscribeBy(onError = { it.printStackTrace() },
                            onNext = {
                                Log.d(javaClass.name, "food deleted total : $it")
                            }
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The id is an Int, so it is written directly into the SQL text. Without subscribeOn, the
     * delete runs synchronously during subscribeBy on the calling thread, and observeOn only moves
     * the empty onNext. The insert methods rely on this to finish the delete before they insert
     * the same id again.
     */
    private fun deleteFoodsById(foodId: Int) {
        var dbHelper: BaseDB? = BaseDB.getInstance(context)
        val queryString = "DELETE FROM dbFood WHERE foodId = $foodId"

        val query = SimpleSQLiteQuery(queryString)
        try {
            Observable.create { emitter: ObservableEmitter<Int> ->
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(context)
                }
                emitter.onNext(
                    dbHelper!!.foodDAO().deleteFoodByFoodIds(query)
                )
            }.observeOn(Schedulers.io())
                .subscribeBy(onError = { it.printStackTrace() },
                    onNext = {
                    }
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the workout table with the reply. Each workout is mapped with status set to an
     * empty string and its fields stored as JSON text. If the list is non-empty, the table is
     * cleared synchronously on the current thread and the new rows are inserted on an io thread.
     * An empty reply leaves the stored workouts untouched.
     */
    private fun insertExerciseData(response: String) {
        val gson = Gson()
        val mealsList = gson.fromJson(
            response,
            AllWorkoutDTO::class.java
        )
        Log.d(javaClass.name, "Exercise Data list size : " + mealsList.result!!.size)
        var dbHelper: BaseDB? = BaseDB.getInstance(context)
        val dbWorkouts = ArrayList<DBWorkout>()
        for (meal in mealsList.result) {
            val dbWorkout = DBWorkout()
            dbWorkout.workoutId = meal.workoutId.toString()
            dbWorkout.name = meal.name
            dbWorkout.image = meal.image
            dbWorkout.status = ""
            dbWorkout.fields = convertFiledListToString(meal.fields)
            dbWorkouts.add(dbWorkout)
        }
        if (dbHelper == null) {
            dbHelper = BaseDB.getInstance(context)
        }
        if (mealsList.result.size > 0) {

            try {
                // The table is cleared before the insert is subscribed, so new rows never mix with
                // old ones. If addAllWorkout then fails, onError only prints and the table stays
                // empty.
                dbHelper!!.workoutDAO().deleteAllWorkout()
                Observable.create<List<Long>> { emitter: ObservableEmitter<List<Long>> ->
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(context)
                    }
                    emitter.onNext(
                        dbHelper!!.workoutDAO().addAllWorkout(dbWorkouts)
                    )
                }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribeBy(onError = { it.printStackTrace() },
                        onNext = {
                            Log.d(javaClass.name, "workout added total : " + it.size)
                        }
                    )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Serializes a food's units into a JSON array string with snake_case keys, for the units
     * column. A null list throws at !!, and an empty list gives "[]". Android's org.json put
     * removes a key whose value is null, so a null nutrient is absent from the object rather than
     * written as null.
     */
    private fun convertFoodListToString(wrokouts: List<MealsDTO.Unit>?): String {
        val jsonFields = JSONArray()
        for (wrkout in wrokouts!!) {
            val obj = JSONObject()
            obj.put("id", wrkout.id)
            obj.put("foods_id", wrkout.foodsId)
            obj.put("unit", wrkout.unit)
            obj.put("in_grams", wrkout.inGrams)
            obj.put("unit_value", wrkout.unitValue)
            obj.put("protein", wrkout.protein)
            obj.put("carbs", wrkout.carbs)
            obj.put("fats", wrkout.fats)
            obj.put("fiber", wrkout.fiber)
            obj.put("calories", wrkout.calories)
            obj.put("energy", wrkout.energy)
            obj.put("moisture", wrkout.moisture)
            obj.put("minerals", wrkout.minerals)
            obj.put("calcium", wrkout.calcium)
            obj.put("phosphorous", wrkout.phosphorous)
            obj.put("iron", wrkout.iron)
            jsonFields.put(obj)
        }
        return jsonFields.toString()
    }

    /**
     * Serializes workout fields into a JSON array string. Each field's values list becomes a JSON
     * array that is turned into a string and stored under "value", so readers must parse that
     * entry a second time. Example: values [(a, 1)] give "value":"[{\"name\":\"a\",\"value\":1}]".
     * A field whose values list is null gets no "value" key.
     */
    private fun convertFiledListToString(wrokouts: List<WorkoutDTO.Field>?): String {
        val jsonFields = JSONArray()
        for (wrkout in wrokouts!!) {
            val obj = JSONObject()
            obj.put("id", wrkout.id)
            obj.put("exercise_id", wrkout.exerciseId)
            obj.put("name", wrkout.name)
            obj.put("type", wrkout.type)
            if (wrkout.values != null) {
                val jsonvalues = JSONArray()
                for (values in wrkout.values!!) {
                    val values_obj = JSONObject()
                    values_obj.put("name", values.name)
                    values_obj.put("value", values.value)
                    jsonvalues.put(values_obj)
                }
                obj.put("value", jsonvalues.toString())
            }
            jsonFields.put(obj)
        }
        return jsonFields.toString()
    }

    /**
     * Logs a request's parameters between start and end markers. url is appended to a fixed base
     * address only for the log line and does not affect the request.
     */
    private fun printParas(paras: HashMap<String, String>, url: String) {
        Log.d(
            javaClass.name,
            "======================= WEB REQUEST START ======================="
        )
        Log.d(
            javaClass.name,
            " ServiceUrl : " + "http://api.fitapp.example/api/v1/".replace("baseurl", "") + url
        )
        for ((key, value) in paras) {
            Log.d(javaClass.name, " $key : $value")
        }
        Log.d(
            javaClass.name,
            "======================= WEB REQUEST END ========================="
        )
    }

    // Wraps the Retrofit call in an Observable that emits the body of a successful response
    private fun getDataObservable(
        call: Call<Result>,
        params: Array<String> = arrayOf("")
    ): Observable<Result> {
        Log.d(javaClass.name, "ServiceUrl   :  " + call.request().url())
        Log.d(javaClass.name, "Headers      :  " + call.request().headers().names())
        Log.d(javaClass.name, "Method       :  " + call.request().method())
        if (dataObservable == null) {
            return synchronized(LoadDataForDB::class) {
                // Nothing is sent until subscription. Then enqueue runs the request on Retrofit's
                // thread, and the callback emits. A success emits the body, and a null body throws
                // at !! inside the callback. A non-2xx status or a transport failure emits onError
                // with a new empty Throwable, so subscribers cannot tell the cause. onComplete is
                // never called, so each subscription gets at most one onNext or one onError.
                Observable.create<Result> { emitter: ObservableEmitter<Result> ->
                    try {
                        call.enqueue(object : Callback<Result> {
                            override fun onResponse(call: Call<Result>?, response: Response<Result>?) {
                                val result = response!!.body()
                                if (response.isSuccessful) {
                                    emitter.onNext(result!!)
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
                                    emitter.onError(Throwable())
                                    if (emitter.isDisposed) {
                                    }
                                }
                            }

                            // call and t are asserted non-null. The original Throwable is only
                            // printed, and subscribers receive a fresh Throwable that carries no
                            // message.
                            override fun onFailure(call: Call<Result>?, t: Throwable?) {
                                Log.d(
                                    javaClass.name,
                                    "===================== On Response Failure ================="
                                )
                                Log.d(javaClass.name, call!!.request().body().toString())
                                t!!.printStackTrace()
                                emitter.onError(Throwable())
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return dataObservable!!
    }

    /**
     * onFinish has an empty default body, so an implementer may leave it out. getData reports true
     * once the first reply has been handled and false when that first step errors.
     */
    interface LoadDataListener {
        fun onFinish(isSuccess: Boolean) {}
    }

    /**
     * Runs after the property initializers above and assigns the three non-null properties.
     * AppSession and Utilities come from their getInstance(context) accessors.
     */
    init {
        appSession = AppSession.getInstance(context)
        utilities = Utilities.getInstance(context)
        this.context = context
    }
}
