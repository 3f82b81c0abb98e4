package com.normetix.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.Dialog.DialogPromotions
import com.normetix.Reminder.AlarmManager.MyBroadcastReceiver
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.util.Utilities
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

class Home2 : BaseFragment(), View.OnClickListener, UpdateDataView,
    DialogGoalComplete.OnDialogConfirmListener, ActivityCompat.OnRequestPermissionsResultCallback,
    DialogPromotions.OnDialogPromotionListener {

    val upValues: HashMap<String, String> = HashMap()
    var selectedDate: String? = null
    lateinit var listener: InstallStateUpdatedListener
        private set
    private var setReminder: SetReminder? = null

    private fun updateWorkoutData(calorie: Double, selectedDate: String, steps: Int) {
        var db: BaseDB? = BaseDB.getInstance(activity!!)
        Observable.create<Long> {
            if (db == null) {
                db = BaseDB.getInstance(activity!!)
            }
            it.onNext(db!!.userWorkoutDAO().
                updateWorkout(
                    calorie, selectedDate, appSession!!.user!!.id.toString(), steps, "google_fit"
                )
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
            onError = { Log.d("Update Workout", it.toString() + "Error") },
            onNext = {
                if (db == null) {
                    db = BaseDB.getInstance(activity!!)
                }
                val totalCalories = db!!.userWorkoutDAO().getTotalCalories(appSession!!.homeSelection!!.date, "0").totalCalories
                setWorkoutData(0.toDouble(), selectedDate, "0")
                setTotalCalIntake()
                setWorkoutValue(totalCalories, Constants.updateCal)
                setCaloryBurn()
            }
        )
    }

    private fun addWorkout(calorie: String, steps: Int) {
        var dbUserWorkout = DBUserWorkout()
        dbUserWorkout.userId = appSession!!.user!!.id.toString()
        dbUserWorkout.uuid = UUID.randomUUID().toString()
        dbUserWorkout.workoutId = ""
        dbUserWorkout.name = "Calories from Google Fit"
        dbUserWorkout.unit = ""
        dbUserWorkout.select = "0"
        // Throws NumberFormatException if calorie is not numeric.
        dbUserWorkout.calories = calorie.toDouble()
        dbUserWorkout.measurement = "0"
        // For Google Fit rows this field holds the step count, not minutes.
        dbUserWorkout.timeInMin = steps
        // Uses the selectedDate property, not a parameter, so it must be set before this is
        // called.
        dbUserWorkout.date = selectedDate
        dbUserWorkout.time = Utilities.getTimeByFormat()
        // Same type string that updateWorkoutData matches on, so later updates change this row
        // rather than adding another.
        dbUserWorkout.type = "google_fit"
        var db: BaseDB? = BaseDB.getInstance(activity!!)
        Observable.create<Long> {
            if (db == null) {
                db = BaseDB.getInstance(activity!!)
            }
            it.onNext(db!!.userWorkoutDAO().addWorkout(dbUserWorkout))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Log.d("Update Workout", "Error") },
                onNext = {
                    if (db == null) {
                        db = BaseDB.getInstance(activity!!)
                    }
                    val totalCalories = db!!.userWorkoutDAO().getTotalCalories(appSession!!.homeSelection!!.date, "0").totalCalories
                    setWorkoutData(0.toDouble(), appSession!!.homeSelection!!.date!!, "0")
                    setTotalCalIntake()
                    setWorkoutValue(totalCalories, Constants.updateCal)
                    setCaloryBurn()
                }
            )
    }

    private fun startReminder(time: Long, title: String, content: String, requestCode: Int) {
        // Any failure here, including a null setReminder, is printed and no reminder is scheduled.
        try {
            bundle = Bundle()
            val alertIntent = Intent(activity!!, MyBroadcastReceiver::class.java)
            bundle!!.putString("reminder_title", title)
            bundle!!.putString("reminder_content", content)
            // The request code goes both into the extras and to the scheduler, so the receiver can
            // tell which reminder fired.
            bundle!!.putInt("reminder_request_code", requestCode)
            alertIntent.putExtras(bundle!!)
            setReminder!!.startGeneralNotificationAlert(alertIntent, time, requestCode)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i("OnResume", "OnResume")
    }

    private fun fetchPromotions() {
        val time = appSession!!.promotion
        print(time)
        if (appSession?.urls?.result?.promotions != null && appSession?.urls?.result?.promotions!!.status == "1") {
            // The promotion dialog is shown at most once per day
            if (time.isNullOrEmpty() || time != Utilities.getDateByFormat(Calendar.getInstance())) {
                // The date is stored before the dialog is shown, so dismissing it still counts as
                // today's showing.
                appSession!!.promotion = Utilities.getDateByFormat(Calendar.getInstance())
                DialogPromotions(
                    activity!!,
                    appSession?.urls?.result?.promotions!!.title,
                    appSession?.urls?.result?.promotions!!.description,
                    appSession?.urls?.result?.promotions!!.image,
                    appSession?.urls?.result?.promotions!!.type, this
                ).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.i("OnResume", "OnResume OnDestroy")
    }

    /***************************************************
     ***********Call API**********************
     ***************************************************/
    fun logout() {
        // Cleared first so keys from an earlier request are not sent with logout.
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["device_id"] = appSession!!.user!!.deviceId
        checkPreUpdateData("logout")
        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "logout")
    }

    override fun onDismiss() {

    }

    object UpdateFoodCall {
        /**
         * calories must be an integer string, and instance must hold an attached fragment.
         */
        fun updaingFoodCheck(calories: String) {
            // Posted to the main looper so the dialog is built on the UI thread whatever thread
            // calls this.
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    val appSession = instance!!.appSession
                    // Shows the goal dialog once the cut target minus the given calories is 20 or
                    // less, e.g. target 1800 and 1785 eaten leaves 15. It also shows when no
                    // dialog settings are loaded, or when they are enabled with goalComplete "0".
                    if (CalculatePlanCal.getCalories("cut") - calories.toInt() <= 20 && ((appSession?.urls?.result?.dialogs != null
                                && appSession?.urls?.result?.dialogs!!.status == "1" && (appSession?.urls?.result?.dialogs!!.goalComplete == "0")) || appSession?.urls?.result?.dialogs == null)) {
                        var dialogGoalComplete = DialogGoalComplete(
                            instance!!.activity!!, "cut", 0.toDouble(),
                            0.toDouble(), instance!!, ""
                        )
                        dialogGoalComplete.show()
                    }
                }
            })
        }

    }

    companion object {
        private var instance: Home2? = null

        /**
         * Valid only while instance is set and the fragment is attached, otherwise it throws.
         */
        fun applicationContext(): Context = instance!!.context!!
    }



}
