/*
 * Shows the splash layout and, after a fixed delay, records whether the launch came from a deep
 * link, then decides where to route the user. The routing step reads the food table through
 * BaseDB's foodDAO on an RxJava io thread. When that table is empty, it copies every food row from
 * DataBaseHelper's dbFood table into it and marks the session with upgradeApp2To3. It then opens
 * StartActivity, signing the user out first if a session user exists. The fields are filled in
 * onCreate and used by the later callbacks, and a separate thread fetches and logs the FCM token
 * in parallel.
 */
package com.normetix

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.normetix.DB.BaseDB
import com.normetix.DB.DataBaseHelper
import com.normetix.DB.Entity.DBFood
import com.normetix.util.AppSession
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException

class SplashActivity2 : AppCompatActivity() {
    companion object {
        /**
         * Delay in milliseconds before the deep-link check and routing run; for example, 1500
         * becomes 1500L in postDelayed.
         */
        private const val SPLASH_DELAY = 1500
    }
    /**
     * Source of the dbFood rows read by raw query; getFoodsAndInsert closes it after reading.
     */
    var dataBaseHelper: DataBaseHelper? = null
    /**
     * Destination of copied foods and source of the current food count; the observables re-fetch
     * it if it is null.
     */
    var dbHelper: BaseDB? = null
    /**
     * Holds the last path segment of the launch URI, and stays empty when there is no URI.
     */
    var videoId: String? = ""
    var appSession: AppSession? = null
    /**
     * Created during construction on the main thread, so posted callbacks run there; kept as a
     * field so onDestroy can cancel them.
     */
    private val splashHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        appSession = AppSession.getInstance(this)
        dbHelper = BaseDB.getInstance(this)
        dataBaseHelper = DataBaseHelper(this)
        splashHandler.postDelayed({

            intent?.action
            val data = intent?.data
            if (data != null) {
                // For a URI whose path is /v/abc, this yields abc, which is stored in the session
                // below.
                videoId =  data.lastPathSegment
                appSession!!.videoIdd = videoId.toString()
                appSession!!.isFromDeepLink = true

            } else {
                // Set in both branches so the flag always reflects the current launch.
                appSession!!.isFromDeepLink = false

            }

            checkFoodCount()

        }, SPLASH_DELAY.toLong())
        // getToken blocks on network I/O, so it runs on its own thread; the token is only logged.
        Thread(Runnable {
            try {
                val instanceID = FirebaseInstanceId.getInstance().getToken(getString(R.string.SENDER_ID), "FCM")
                Log.i("SplashActivity", instanceID)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }).start()
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so the delayed routing cannot fire after
        // the activity is gone.
        splashHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun getFoodsAndInsert() {
        val foodList = ArrayList<DBFood>()
        // Reads every row; the loop below reads columns by position 0 to 15, so it depends on the
        // table's column order.
        val res = dataBaseHelper!!.getAllFood("SELECT * FROM dbFood")
        try {
        if (res!!.moveToFirst()) {
            do {
                val id = res.getInt(res.getColumnIndex(res.getColumnName(0)))
                val categoryId = res.getInt(res.getColumnIndex(res.getColumnName(1)))
                val foodId = res.getString(res.getColumnIndex(res.getColumnName(2)))
                val name = res.getString(res.getColumnIndex(res.getColumnName(3)))
                val image = res.getString(res.getColumnIndex(res.getColumnName(4)))
                val keywords = res.getString(res.getColumnIndex(res.getColumnName(5)))
                val status = res.getString(res.getColumnIndex(res.getColumnName(6)))
                val mealType = res.getString(res.getColumnIndex(res.getColumnName(7)))
                val units = res.getString(res.getColumnIndex(res.getColumnName(8)))
                val dietPrefName = res.getString(res.getColumnIndex(res.getColumnName(9)))
                val foodTypeName = res.getString(res.getColumnIndex(res.getColumnName(10)))
                val cuisineName = res.getString(res.getColumnIndex(res.getColumnName(11)))
                val dietPref = res.getString(res.getColumnIndex(res.getColumnName(12)))
                val foodType = res.getString(res.getColumnIndex(res.getColumnName(13)))
                val cuisine = res.getString(res.getColumnIndex(res.getColumnName(14)))
                val updateAt = res.getString(res.getColumnIndex(res.getColumnName(15)))

                val food = DBFood()
                food.foodId =foodId
                food.name  =name
                food.image =image
                food.keywords = keywords
                food.status = status
                food.mealType = mealType.toString()
                food.units = units
                food.dietPreferenceName = dietPrefName
                food.preferredCuisineName = cuisineName
                food.foodTypeName = foodTypeName
                food.dietPreference = dietPref
                food.foodType = foodType
                food.preferredCuisine = cuisine
                food.updated_at  = updateAt.toString()

                foodList.add(food)
            } while (res.moveToNext())
        }
        } finally {
            // Runs even if reading throws, closing the cursor and the helper before any insert is
            // attempted.
            res?.close()
            dataBaseHelper!!.close()
        }
        // Writes go through BaseDB rather than the closed helper, and this returns before the
        // insert finishes.
        insertFoodsIntoDatabase(foodList)

    }

    /**
     * The query result is delivered on an io thread, so the routing below also runs off the main
     * thread. A count of zero leads to the copy step and sets upgradeApp2To3 in both zero
     * branches. For example, if the count is 0 and a user is stored, the user is logged out; if
     * the count is 12, StartActivity opens with isLogout false.
     */
    private fun checkFoodCount() {
        try {
            Observable.create(ObservableOnSubscribe<List<DBFood>> {
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(this@SplashActivity2)
                }
                // Emits the full food list once; only its size is used for the decision.
                it.onNext(dbHelper!!.foodDAO().getAllFood())
            })
                .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribeBy(
                       //  Handle  the  result
                        onNext = { foodList ->
                            Log.d(javaClass.name, "Get Food From DB total : " + foodList.size)
                            val val1 = foodList.size
                              var exists : Boolean = true
                            val db = dataBaseHelper!!.checkDatabaseExists()
                            exists = db!!
                            Log.e(
                                    javaClass.name,
                                    "Database Exists,Food Count : " + exists + ", " + val1
                            )
                            if (!dataBaseHelper!!.checkDatabaseExists() && val1== 0) {
                                // Reached when the DataBaseHelper check returns false and no foods
                                // exist yet.
                                Log.e(javaClass.name, "Start StartActivity From If after Food inserted into database")
                                getFoodsAndInsert()
                                appSession!!.upgradeApp2To3 = true
                                if (appSession!!.user != null) {
                                    startNewActivity(true)
                                } else {
                                    startNewActivity(false)
                                }
                            }else if(val1 == 0){
                                appSession!!.upgradeApp2To3 = true
                                getFoodsAndInsert()
                                if (appSession!!.user != null) {
                                    startNewActivity(true)
                                } else {
                                    startNewActivity(false)
                                }
                            }else {
                                Log.e(javaClass.name, "Start StartActivity From Else")
                                startNewActivity(false)
                            }
                        },
                        onError = {
                            it.printStackTrace()
                        }
                    )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * When isLogout is true, the session user is cleared and the Google client is signed out
     * before StartActivity opens. The sign-out listener is empty, so the activity starts without
     * waiting for sign-out to finish. StartActivity receives the flag as the isLogout extra.
     * finish() keeps the splash out of the back stack.
     */
    private fun startNewActivity(isLogout: Boolean) {
        if(isLogout){
            appSession!!.user = null
            val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build()

            val mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
            mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, OnCompleteListener<Void> {
                })
        }
        val intent = Intent(this@SplashActivity2, StartActivity::class.java)
        intent.putExtra("isLogout",isLogout)
        startActivity(intent)
        finish()
    }

    private fun insertFoodsIntoDatabase(foodList: java.util.ArrayList<DBFood>) {
        // An empty list skips the DAO call, so no observable is created.
        if (foodList.size > 0) {
            try {
                Observable.create(ObservableOnSubscribe<List<Long>> {
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(this@SplashActivity2)
                    }
                    // Returns one Long per inserted food, and only the count is logged.
                    val insertFood : List<Long> =  dbHelper!!.foodDAO().addAllFood(foodList)
                    it.onNext(insertFood)
                })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribeBy(
                        // Handle the result
                        onNext = { insertFood ->
                            Log.d(javaClass.name, "food Inserted total : " + insertFood.size)
                        },
                        onError = {
                            it.printStackTrace()
                        }
                    )

            }
            catch (E: Exception) {
                E.printStackTrace()
            }
        }
    }

}
