/*
 * Schedules one-shot wake-up alarms that broadcast a caller-supplied Intent at a computed
 * wall-clock time, with one entry point per reminder kind and cancelAlert to remove one.
 * getInstance must run first, because every method reads the Context kept in the companion's
 * activity field and fails on null. Each method wraps the Intent in a broadcast PendingIntent
 * keyed by requestCode. It moves a past or relative time to the next matching moment and hands the
 * result to setAM. The weight and water methods read their settings from the AppSession user's
 * reminderDTO. The interval water reminders also keep a running counter in the database, which
 * they update on an RxJava io thread.
 */
package com.normetix.Reminder.AlarmManager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.normetix.DB.BaseDB
import com.normetix.util.AppSession

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

class SetReminder {

    companion object {
        /**
         * instance, activity and appSession are shared by every caller. None of them is reset by
         * this class.
         */
        var instance: SetReminder? = null
        var activity: Context? = null
        var appSession: AppSession? = null

        /**
         * activity is stored only when the singleton is first created. Later calls return the same
         * object and leave the earlier Context in place.
         */
        fun getInstance(context: Context): SetReminder {
            if (instance == null) {
                activity = context
                instance = SetReminder()
            }
            return instance!!
        }
    }

    fun startFoodAlert(intent: Intent, time: Long, requestCode: Int) {
        try {
            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same requestCode and
            // matching Intent, replacing its extras. Calling again therefore reschedules that
            // alarm instead of adding a second one.
            val pendingIntent = PendingIntent.getBroadcast(activity!!, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val am = activity!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val currentTime = Calendar.getInstance()
            val startRT = Calendar.getInstance()

            // A time already in the past moves forward by whole calendar days until it is no
            // longer before now. For example, 08:00 two days ago becomes 08:00 today or tomorrow.
            if (currentTime.timeInMillis > time) {
                // startRT still holds the current time when this is logged, because time is copied
                // into it on the next line.
                Log.e(javaClass.name, "in if start food alert RC : " + requestCode + "  " + startRT.timeInMillis)
                startRT.timeInMillis = time
                startRT.add(Calendar.DATE, 1)
                while (startRT.timeInMillis < currentTime.timeInMillis) startRT.add(Calendar.DATE, 1)
                setAM(am, startRT.timeInMillis, pendingIntent)
            } else {
                Log.e(javaClass.name, "in else start food alert RC : " + requestCode + "  " + time)
                setAM(am, time, pendingIntent)
            }

        } catch (e: Exception) {
            // Any failure is printed and swallowed, including a null activity, so no alarm is set
            // and the caller is not told.
            e.printStackTrace()
        }

    }

    /**
     * To remove an alarm, intent and requestCode must match those used when scheduling it. Unlike
     * the start methods there is no try/catch, so a null activity throws to the caller.
     */
    fun cancelAlert(intent: Intent, requestCode: Int) {
        val pendingIntent = PendingIntent.getBroadcast(activity!!, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val am = activity!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(pendingIntent)
    }

    /**
     * There is no try/catch, so a missing user or a null reminderDTO field throws to the caller.
     * The time parameter is not read. Request codes other than 10111 and 10112 schedule nothing.
     */
    fun startWeightLogAlert(intent: Intent, time: Long, requestCode: Int) {
        val pendingIntent = PendingIntent.getBroadcast(activity!!, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val am = activity!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val currentTime = Calendar.getInstance()
        val startRT = Calendar.getInstance()
        appSession = AppSession.getInstance(activity!!)

        when (requestCode) {
            // once a week
            10111 -> {
                // weightReminderOnceInWeekIndex is compared with Calendar's DAY_OF_WEEK, which
                // runs from 1 for Sunday to 7 for Saturday. A day already past this week is
                // taken next week.
                if (currentTime.get(Calendar.DAY_OF_WEEK) > appSession!!.user!!.reminderDTO.weightReminderOnceInWeekIndex!!) {
                    // Example: on Thursday (5) with the index at 2 (Monday), this adds 7 - 5 + 2 =
                    // 4 days and lands on next Monday.
                    currentTime.add(Calendar.DATE, 7 - currentTime.get(Calendar.DAY_OF_WEEK) + appSession!!.user!!.reminderDTO.weightReminderOnceInWeekIndex!!)
                } else {
                    // Otherwise the chosen day is today or later in the current week, so setting
                    // the field directly moves forward or stays put.
                    currentTime.set(Calendar.DAY_OF_WEEK, appSession!!.user!!.reminderDTO.weightReminderOnceInWeekIndex!!)
                }
                // Seconds are zeroed but milliseconds keep the current value.
                currentTime.set(Calendar.HOUR_OF_DAY, 9)
                currentTime.set(Calendar.MINUTE, 0)
                currentTime.set(Calendar.SECOND, 0)

                // This catches the chosen day being today after 09:00, which moves the alarm a
                // week on.
                if (currentTime.timeInMillis < startRT.timeInMillis) {
                    currentTime.add(Calendar.DATE, 7)
                }

                setAM(am, currentTime.timeInMillis, pendingIntent)
            }
            // once a month
            10112 -> {
                // On the chosen date itself, the alarm moves to the same date next month.
                if (currentTime.get(Calendar.DATE) == appSession!!.user!!.reminderDTO.weightReminderOnceInMonth!!) {
                    currentTime.add(Calendar.MONTH, 1)
                } else {
                    // Example: choosing the 5th when today is the 20th gives the 5th of this
                    // month, and the check below moves it forward. The lenient Calendar rolls a
                    // day the month lacks into the next month.
                    currentTime.set(Calendar.DAY_OF_MONTH, appSession!!.user!!.reminderDTO.weightReminderOnceInMonth!!)
                }
                // Only the hour is set, so the minute and second stay those of the moment this
                // runs.
                currentTime.set(Calendar.HOUR_OF_DAY, 9)
                // A day already past this month is taken next month.
                if (currentTime.timeInMillis < startRT.timeInMillis) currentTime.add(Calendar.MONTH, 1)
                setAM(am, currentTime.timeInMillis, pendingIntent)
            }

        }
    }

    /**
     * RTC_WAKEUP reads time as wall-clock milliseconds and wakes the device when it fires. Any
     * exception is printed and leaves the alarm unset.
     */
    private fun setAM(am: AlarmManager, time: Long, pendingIntent: PendingIntent) {
        try {
            Log.i("ActivateReminder", "ActivateReminder SR  " + time)
            // From API 23 the alarm is exact and fires even in idle mode. Older versions use set,
            // which is exact only before API 19.
            if (Build.VERSION.SDK_INT >= 23) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
            } else {
                am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun startWaterAlert(intent: Intent, time: Long, requestCode: Int) {
        try {
            val pendingIntent = PendingIntent.getBroadcast(activity!!, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val am = activity!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val currentTime = Calendar.getInstance()
            val startRT = Calendar.getInstance()
            appSession = AppSession.getInstance(activity!!)

            // 10108: remind every N minutes, 10109: remind N times a day
            if (requestCode == 10108 || requestCode == 10109) {
                Log.e(javaClass.name, "in start water in times.....")

                // The counter read and update run on an io thread, so this method returns before
                // the alarm is set. Exceptions there are not seen by the outer try/catch.
                // Observable.create routes them to onError instead.
                val db = BaseDB.getInstance(activity!!)
                // currentTime was taken when startWaterAlert was called, not when this block runs.
                Observable.create(ObservableOnSubscribe<Int> {
                    val waterIntervalIndex = db!!.reminderDAO().getWaterIntervalIndex()
                    Log.e(javaClass.name, "in start water in times 0 and WI value : " + waterIntervalIndex)
                    // An index of 0 means the day's cycle has not started, so the alarm goes to
                    // the next occurrence of the start time.
                    if (waterIntervalIndex.equals(0)) {
                        Log.e(javaClass.name, "Level 0")
                        val startCal = Calendar.getInstance()
                        startCal.timeInMillis = appSession!!.user!!.reminderDTO.waterStartRT!!
                        // Example with a start of 08:00: at 07:30 or 08:00 the alarm is today at
                        // 08:00. At 08:15 or 09:00 it is tomorrow at 08:00.
                        if (currentTime.get(Calendar.HOUR_OF_DAY) >= startCal.get(Calendar.HOUR_OF_DAY)) {
                            if (currentTime.get(Calendar.HOUR_OF_DAY) == startCal.get(Calendar.HOUR_OF_DAY)) {
                                if (currentTime.get(Calendar.MINUTE) > startCal.get(Calendar.MINUTE)) {
                                    Log.e(javaClass.name, "in start water in times 4")
                                    currentTime.add(Calendar.DATE, 1)
                                } else {
                                    Log.e(javaClass.name, "in start water in times 5")
                                }
                            } else {
                                Log.e(javaClass.name, "in start water in times 6")
                                currentTime.add(Calendar.DATE, 1)
                            }
                        }
                        currentTime.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY))
                        currentTime.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE))
                        setAM(am, currentTime.timeInMillis, pendingIntent)
                        // Raising the counter to 1 sends the next call into the interval branch
                        // below.
                        it.onNext(db.reminderDAO().updateWaterIntervalIndex(waterIntervalIndex!! + 1))
                    } else {
                        Log.e(javaClass.name, "Level 1")
                        Log.e(javaClass.name, "Level 1 " + appSession!!.user!!.reminderDTO.waterRemindMeInEveryMins!!)
                        if (requestCode == 10108) {
                            // While another alarm fits between the start and end times, the alarm
                            // repeats waterRemindMeInEveryMins minutes from now. For example, from
                            // 08:00 to 10:00 every 30 minutes, indexes 1 to 4 each add 30 minutes,
                            // and index 5 ends the day's cycle.
                            if (waterIntervalIndex <= (appSession!!.user!!.reminderDTO.waterEndRT - appSession!!.user!!.reminderDTO.waterStartRT) / 60000 / appSession!!.user!!.reminderDTO.waterRemindMeInEveryMins!!) {
                                Log.e(javaClass.name, "in start water in times 2 every")
                                currentTime.add(Calendar.MINUTE, appSession!!.user!!.reminderDTO.waterRemindMeInEveryMins!!)
                                it.onNext(db.reminderDAO().updateWaterIntervalIndex(waterIntervalIndex + 1))
                            } else {
                                Log.e(javaClass.name, "in start water in times 3 every")
                                val startCal = Calendar.getInstance()
                                startCal.timeInMillis = appSession!!.user!!.reminderDTO.waterStartRT!!
                                // Adding 23 hours before overwriting the hour and minute picks the
                                // day. Example with a start of 08:00: at 22:10 this gives tomorrow
                                // 21:10, then tomorrow 08:00. The counter goes back to 0.
                                currentTime.add(Calendar.HOUR_OF_DAY, 23)
                                currentTime.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY))
                                currentTime.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE))
                                it.onNext(db.reminderDAO().updateWaterIntervalIndex(0))
                            }
                        } else {
                            // Example with waterRemindMeRTimes of 4: indexes 1, 2 and 3 each add
                            // waterInterval minutes, and index 4 starts the next day's cycle.
                            if (waterIntervalIndex <= (appSession!!.user!!.reminderDTO.waterRemindMeRTimes!! - 1)) {
                                Log.e(javaClass.name, "in start water in times 2 n times")
                                currentTime.add(Calendar.MINUTE, appSession!!.user!!.reminderDTO.waterInterval!!)
                                it.onNext(db.reminderDAO().updateWaterIntervalIndex(waterIntervalIndex + 1))
                            } else {
                                Log.e(javaClass.name, "in start water in times 3 n times")
                                val startCal = Calendar.getInstance()
                                startCal.timeInMillis = appSession!!.user!!.reminderDTO.waterStartRT!!
                                // This is the same day roll as the every-minutes branch, followed
                                // by resetting the counter.
                                currentTime.add(Calendar.HOUR_OF_DAY, 23)
                                currentTime.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY))
                                currentTime.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE))
                                it.onNext(db.reminderDAO().updateWaterIntervalIndex(0))
                            }
                        }
                        // Both sub-branches request the counter update before this alarm is set. A
                        // failure in setAM is swallowed there and does not undo the update.
                        setAM(am, currentTime.timeInMillis, pendingIntent)
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribeBy(
                                onNext = {
                                },
                                onError = {
                                    it.printStackTrace()
                                }
                        )
            } else if (requestCode == 10110) {
                Log.i("startReminder", "startReminder " + time)
                // A past time keeps its time of day but moves to tomorrow's date. Unlike
                // startFoodAlert, there is no loop.
                if (currentTime.timeInMillis > time) {
                    Log.e(javaClass.name, "in if start water alert " + startRT.timeInMillis)
                    startRT.timeInMillis = time
                    // The year, month and day of month come from today and the time of day from time.
                    // The lenient Calendar rolls an overflow forward, so setting 32 on the 31st
                    // gives the 1st of the next month.
                    startRT.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DATE) + 1)
                    setAM(am, startRT.timeInMillis, pendingIntent)
                } else {
                    Log.e(javaClass.name, "in else start water alert " + time)
                    setAM(am, time, pendingIntent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun startWalkAlert(intent: Intent, time: Long, requestCode: Int) {
        try {
            val pendingIntent = PendingIntent.getBroadcast(activity!!, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val am = activity!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val currentTime = Calendar.getInstance()
            val startRT = Calendar.getInstance()
            appSession = AppSession.getInstance(activity!!)
            // Example at 10:00 with time set to 20:00 two days ago: this gives tomorrow at 20:00,
            // while startFoodAlert would give today at 20:00.
            if (currentTime.timeInMillis > time) {
                Log.e(javaClass.name, "in if start walk alert")
                startRT.timeInMillis = time
                startRT.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DATE) + 1)
                setAM(am, startRT.timeInMillis, pendingIntent)
            } else {
                Log.e(javaClass.name, "in else start walk alert")
                setAM(am, time, pendingIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * This follows the same scheduling rules as startFoodAlert. Failures are printed and leave the
     * alarm unset.
     */
    fun startGeneralNotificationAlert(intent: Intent, time: Long, requestCode: Int) {
        try {
            val pendingIntent = PendingIntent.getBroadcast(activity!!, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val am = activity!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val currentTime = Calendar.getInstance()
            val startRT = Calendar.getInstance()
            if (currentTime.timeInMillis > time) {
                Log.e(javaClass.name, "in if start general notification alert RC : " + requestCode)
                startRT.timeInMillis = time
                // A past time moves forward by whole calendar days until not before now, as in startFoodAlert.
                startRT.add(Calendar.DATE, 1)
                while (startRT.timeInMillis < currentTime.timeInMillis) startRT.add(Calendar.DATE, 1)
                setAM(am, startRT.timeInMillis, pendingIntent)
            } else {
                Log.e(javaClass.name, "in else start general notification alert RC : " + requestCode)
                setAM(am, time, pendingIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
