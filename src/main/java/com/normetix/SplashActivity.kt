/*
 * Shows a splash screen, then after a fixed delay records any deep-link video id in the session,
 * checks whether the food table is empty and picks the next screen. An empty table is refilled
 * from the dbFood table of DataBaseHelper and written through the foodDAO of BaseDB, both on the
 * io scheduler, so the rows are written after the next screen has been started. A separate thread
 * requests an FCM token and logs only whether one came back. Ending on StartActivity signs the
 * Google account out and clears the session user when the food table was empty and a user was
 * stored.
 */
package com.normetix

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.normetix.DB.BaseDB
import com.normetix.DB.DataBaseHelper
import com.normetix.DB.Entity.DBFood
import com.normetix.tasks.LoadDataForDB
import com.normetix.util.AppSession
import com.normetix.util.Data.Retrofit.Model.Result

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.IOException

/**
 * Runs once per launch and always finishes itself after handing off to StartActivity.
 */
class SplashActivity : AppCompatActivity() {

    var dataBaseHelper: DataBaseHelper? = null
    var dbHelper: BaseDB? = null
    var appSession: AppSession? = null
    /**
     * Holds the last path segment of a deep link; it stays empty when the launch intent carries no
     * data.
     */
    var videoId: String? = ""

    @Volatile
    private var dataObservable: Observable<Result>? = null

    var dataListener: LoadDataForDB.LoadDataListener? = null

    /**
     * Created while the activity is constructed on the main thread, so the delayed splash runnable
     * runs on the main looper.
     */
    private val splashHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        appSession = AppSession.getInstance(this@SplashActivity)

        // A RuntimeException here is only printed, leaving either helper null. checkFoodCount
        // rebuilds dbHelper lazily, but dataBaseHelper is dereferenced with !! later.
        try {
            dbHelper = BaseDB.getInstance(this@SplashActivity)
            dataBaseHelper = DataBaseHelper(this@SplashActivity)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

        // The deep-link flags are written before checkFoodCount runs, so StartActivity can read
        // them from AppSession.
        splashHandler.postDelayed({
            val action: String? = intent?.action

            val data: Uri? = intent?.data
            // If there is data from deep link
            if (data != null) {

                // For a URI whose path is /video/42 this gives "42"; a URI with no path gives
                // null, which toString below turns into the text "null".
                videoId = data.lastPathSegment

                appSession!!.videoIdd = videoId.toString()
                appSession!!.isFromDeepLink = true
            } else {
                appSession!!.isFromDeepLink = false
            }

            checkFoodCount()

        }, SPLASH_DELAY.toLong())

        // The token request blocks, so it runs off the main thread and in parallel with the splash
        // delay; an IOException is only printed.
        Thread(Runnable {
            try {
                val token = FirebaseInstanceId.getInstance().getToken(getString(R.string.SENDER_ID), "FCM")
                Log.i(javaClass.simpleName, if (token != null) "FCM token received" else "FCM token unavailable")

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }).start()
    }

    override fun onDestroy() {
        // Drops the pending splash runnable, so checkFoodCount and the activity switch do not run
        // after the activity has been destroyed.
        splashHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Copies every row of the dbFood table into DBFood objects and passes them to
     * insertFoodsIntoDatabase. It closes DataBaseHelper when done, so it must run at most once per
     * helper.
     */
    private fun getFoodsAndInsert() {
        val allFoods = ArrayList<DBFood>()
        var dbFood: DBFood
        val cursor = dataBaseHelper!!.getAllFood("SELECT * FROM dbFood")
        try {
        if (cursor!!.moveToFirst()) {
            do {
                // Columns are read by position, 0 to 14, so the mapping depends on the table's
                // column order. The first two columns are read but not copied into DBFood.
                val id: Int = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0)))
                val userId: Int = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(1)))
                val foodId = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)))
                val name = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3)))
                val image = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4)))
                val keyword = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(5)))
                val status = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(6)))
                val mealType = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(7)))
                val units = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(8)))
                val dietPreferenceName = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(9)))
                val foodTypeName = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(10)))
                val preferredCuisineName = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(11)))
                val dietPreference = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(12)))
                val foodType = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(13)))
                val preferredCuisine = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(14)))

                dbFood = DBFood()

                dbFood.foodId = foodId
                dbFood.name = name
                dbFood.image = image
                dbFood.keywords = keyword
                dbFood.status = status
                dbFood.mealType = mealType.toString()
                dbFood.units = units
                dbFood.dietPreferenceName = dietPreferenceName
                dbFood.preferredCuisineName = preferredCuisineName
                dbFood.foodTypeName = foodTypeName
                dbFood.dietPreference = dietPreference
                dbFood.foodType = foodType
                dbFood.preferredCuisine = preferredCuisine

                allFoods.add(dbFood)
            } while (cursor.moveToNext())
        }
        } finally {
            // The cursor is closed even if a row fails to read; the close happens before the
            // insert is scheduled.
            cursor?.close()
        }
        // The insert is asynchronous, so this returns before the rows reach BaseDB.
        insertFoodsIntoDatabase(allFoods)

        dataBaseHelper!!.close()
    }

    /**
     * Loads all foods through foodDAO on an io thread and, from the list size, decides whether to
     * refill the table and whether StartActivity gets isLogout set to true.
     */
    private fun checkFoodCount() {

        try {
            // Emits one list and never calls onComplete; a failure inside the lambda reaches
            // onError instead of the outer catch.
            var o: Observable<List<DBFood>> = Observable.create { emitter: ObservableEmitter<List<DBFood>> ->
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(this@SplashActivity)
                }
                emitter.onNext(dbHelper!!.foodDAO().getAllFood())
            }

            // Both the query and the onNext branch run on io threads, so getFoodsAndInsert and
            // startNewActivity are called off the main thread.
            o = o.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

            o.subscribeBy(  // named arguments for lambda Subscribers
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = {
                        val totalFood = it.size

                        val isDatabaseExist = dataBaseHelper!!.checkDatabaseExists()

                        if (!dataBaseHelper!!.checkDatabaseExists() && totalFood == 0) {

                            // This branch runs only when checkDatabaseExists is false and foodDAO
                            // returned no rows.
                            Log.e(javaClass.name, "Start StartActivity From If after Food inserted into database")
                            getFoodsAndInsert()
                            // Set after the copy has been scheduled. Both empty-table branches set
                            // this flag and sign out any stored user.
                            appSession!!.upgradeApp2To3 = true

                            if (appSession!!.user != null) {
                                startNewActivity(true)
                            } else {
                                startNewActivity(false)
                            }

                        } else {

                            // Reached when the database exists or the table has rows. With 120
                            // rows the table is left alone and isLogout is false whatever user is
                            // stored.
                            Log.e(javaClass.name, "Database Exists,Food Count Else: " + isDatabaseExist + ", " + totalFood)

                            if (totalFood == 0) {
                                // Example: the database exists, the table is empty and a user is
                                // stored. The flag becomes true, foods are copied and
                                // startNewActivity(true) signs the user out.
                                appSession!!.upgradeApp2To3 = true
                                getFoodsAndInsert()
                                if (appSession!!.user != null) {
                                    startNewActivity(true)
                                } else {
                                    startNewActivity(false)
                                }

                            } else {
                                Log.e(javaClass.name, "Start StartActivity From Else")
                                startNewActivity(false)
                            }
                        }

                    }

            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When isLogout is true, clears the session user and starts a Google sign-out whose completion
     * is not waited on. Always opens StartActivity with the isLogout extra and finishes the
     * splash.
     */
    private fun startNewActivity(isLogout: Boolean) {

        if (isLogout) {
            appSession!!.user = null
            val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().build()
            // Build a GoogleSignInClient with the options specified by gso.
            val mGoogleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(this, gso)
            mGoogleSignInClient.signOut().addOnCompleteListener(this) {
            }
        }

        val intent = Intent(this@SplashActivity, StartActivity::class.java)

        intent.putExtra("isLogout", isLogout)

        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back from StartActivity does not
        // return here.
        finish()
    }

    /**
     * Writes the list through foodDAO on an io thread; an empty list is skipped without touching
     * the database.
     */
    private fun insertFoodsIntoDatabase(list: ArrayList<DBFood>) {

        Log.i("InsertFoodCalled ", "InsertFoodCalled " + list.size)

        if (list.size > 0) {

            try {
                var o: Observable<List<Long>> = Observable.create { emitter: ObservableEmitter<List<Long>> ->
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(this@SplashActivity)
                    }
                    // addAllFood returns one Long per inserted row, and only the count is logged.
                    emitter.onNext(dbHelper!!.foodDAO().addAllFood(list))
                }

                o = o.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

                o.subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            Log.d(javaClass.name, "food Inserted total : " + it.size)
                        }
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Delay in milliseconds before the deep link is read and the food check starts.
         */
        private const val SPLASH_DELAY = 1500
    }
}
