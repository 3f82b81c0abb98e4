/*
 * Receives reminder alarm broadcasts and, based on the integer extra reminder_request_code, shows
 * one notification and books the next occurrence through SetReminder. Title, content and code come
 * from the intent extras. Food codes 10102 to 10106 first compare the delivery time with the
 * user's stored time in AppSession; when the delivery is late they only reschedule and show
 * nothing. Every other handled code always shows its notification, then reschedules one day, a
 * stored number of days, or one month ahead. The private helpers build each notification's two
 * NotificationCompat actions, and each action wraps a PendingIntent that opens an activity or
 * starts WaterReminderIntentService.
 */
package com.normetix.Reminder.AlarmManager

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log

import androidx.core.app.NotificationCompat

import com.normetix.MainActivity
import com.normetix.R
import com.normetix.Reminder.NotificationUtils
import com.normetix.Reminder.sync.WaterReminderIntentService
import com.normetix.WaterTakenActivity
import com.normetix.util.AppSession

import java.util.Calendar

/**
 * Has no fields, so every value is rebuilt from the intent and AppSession on each broadcast and
 * nothing carries over between alarms.
 */
class MyBroadcastReceiver : BroadcastReceiver() {

    /**
     * All work, including bitmap decoding and rescheduling, runs synchronously inside onReceive on
     * the main thread, as the framework calls receivers there.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // These defaults stand when a key is missing: empty title and content, and code -1. Code
        // -1 matches no branch of the when below, so such a broadcast is only logged.
        var reminderTitle = ""
        var reminderContent = ""
        var reminderRequestCode = -1
        // extras is null when the intent carries none, and then all defaults stay. If a key is
        // present but holds a null string, the !! throws and the broadcast ends there.
        intent.extras?.let {
            if (it.containsKey("reminder_title")) {
                reminderTitle = it.getString("reminder_title")!!
            }
            if (it.containsKey("reminder_content")) {
                reminderContent = it.getString("reminder_content")!!
            }
            if (it.containsKey("reminder_request_code")) {
                reminderRequestCode = it.getInt("reminder_request_code")
            }
        }

        // Logged at error level on every receipt, including codes that are then ignored.
        Log.e(javaClass.name, "in on receive with request code $reminderRequestCode.")
        // The food branches and the weekly weight branch read user!!, which throws when the
        // session holds no user. The other branches do not touch the user.
        val appSession = AppSession.getInstance(context)
        // Any code not listed below falls through without notifying or rescheduling.
        when (reminderRequestCode) {

            // BREAKFAST
            10102 -> {
                // breakFastRT is an epoch-millisecond timestamp. After the date is replaced only
                // its clock part matters, and that includes its seconds and milliseconds as well
                // as hour and minute.
                val rt = appSession.user!!.reminderDTO.breakFastRT
                val alarmTimeCalendar = Calendar.getInstance()
                val currentCalendar = Calendar.getInstance()
                alarmTimeCalendar.timeInMillis = rt
                // The date is taken from today; hour and minute stay as stored in rt.
                alarmTimeCalendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH))
                // Example: a stored time of 08:00 becomes 08:00 today, then 08:02 today. That
                // upper bound is what the check below compares against.
                alarmTimeCalendar.add(Calendar.MINUTE, 2 /* allow this + 2 minutes */)

                currentCalendar.set(Calendar.SECOND, 0 /* timer is only confirming till minutes */)
                // Fires only if now, with seconds zeroed, is no later than the stored time plus 2
                // minutes. Example: stored 08:00, delivered 08:01:45 compares 08:01 with 08:02 and
                // shows the reminder; delivered 08:03:10 compares 08:03 with 08:02 and does
                // not notify. A late delivery only schedules the next day's alert at the stored time.
                if (currentCalendar.timeInMillis <= alarmTimeCalendar.timeInMillis) { //check alarm on exact start time
                    // On time: shows the notification and books the next alert from the current
                    // moment, not from the stored time.
                    actionOnFoodReminder(context, reminderTitle, reminderContent, intent, reminderRequestCode)
                } else {
                    // Late: no notification. scheduleNextFoodAlert removes the 2 minutes again and
                    // books the stored time tomorrow.
                    scheduleNextFoodAlert(context, intent, alarmTimeCalendar, reminderRequestCode)
                }
            }

            // SNACK
            10103 -> {
                // Same window check as breakfast, against morningSnackRT. Only the stored field
                // and the code passed on differ.
                val rt = appSession.user!!.reminderDTO.morningSnackRT
                val alarmTimeCalendar = Calendar.getInstance()
                val currentCalendar = Calendar.getInstance()
                // Setting the whole timestamp first and then the date keeps the stored time of
                // day. Setting only the date would have kept the current time instead.
                alarmTimeCalendar.timeInMillis = rt
                alarmTimeCalendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH))
                alarmTimeCalendar.add(Calendar.MINUTE, 2 /* allow this + 2 minutes */)

                currentCalendar.set(Calendar.SECOND, 0 /* timer is only confirming till minutes */)
                if (currentCalendar.timeInMillis <= alarmTimeCalendar.timeInMillis) { //check alarm on exact start time
                    actionOnFoodReminder(context, reminderTitle, reminderContent, intent, reminderRequestCode)
                } else {
                    scheduleNextFoodAlert(context, intent, alarmTimeCalendar, reminderRequestCode)
                }
            }

            // LUNCH
            10104 -> {
                // Same window check against lunchRT. An on-time lunch goes through the same food
                // channel and actions as breakfast.
                val rt = appSession.user!!.reminderDTO.lunchRT
                val alarmTimeCalendar = Calendar.getInstance()
                val currentCalendar = Calendar.getInstance()
                alarmTimeCalendar.timeInMillis = rt
                alarmTimeCalendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH))
                alarmTimeCalendar.add(Calendar.MINUTE, 2 /* allow this + 2 minutes */)

                currentCalendar.set(Calendar.SECOND, 0 /* timer is only confirming till minutes */)
                if (currentCalendar.timeInMillis <= alarmTimeCalendar.timeInMillis) { //check alarm on exact start time
                    actionOnFoodReminder(context, reminderTitle, reminderContent, intent, reminderRequestCode)
                } else {
                    scheduleNextFoodAlert(context, intent, alarmTimeCalendar, reminderRequestCode)
                }
            }

            // EVENING SNACK
            10105 -> {
                // Same window check against eveningSnackRT.
                val rt = appSession.user!!.reminderDTO.eveningSnackRT
                val alarmTimeCalendar = Calendar.getInstance()
                val currentCalendar = Calendar.getInstance()
                alarmTimeCalendar.timeInMillis = rt
                alarmTimeCalendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH))
                alarmTimeCalendar.add(Calendar.MINUTE, 2 /* allow this + 2 minutes */)

                currentCalendar.set(Calendar.SECOND, 0 /* timer is only confirming till minutes */)
                if (currentCalendar.timeInMillis <= alarmTimeCalendar.timeInMillis) { //check alarm on exact start time
                    actionOnFoodReminder(context, reminderTitle, reminderContent, intent, reminderRequestCode)
                } else {
                    scheduleNextFoodAlert(context, intent, alarmTimeCalendar, reminderRequestCode)
                }
            }

            // DINNER
            10106 -> {
                // Same window check against dinnerRT. This is the last of the five codes that can
                // drop a late notification.
                val rt = appSession.user!!.reminderDTO.dinnerRT
                val alarmTimeCalendar = Calendar.getInstance()
                val currentCalendar = Calendar.getInstance()
                alarmTimeCalendar.timeInMillis = rt
                alarmTimeCalendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH))
                alarmTimeCalendar.add(Calendar.MINUTE, 2 /* allow this + 2 minutes */)

                currentCalendar.set(Calendar.SECOND, 0 /* timer is only confirming till minutes */)
                if (currentCalendar.timeInMillis <= alarmTimeCalendar.timeInMillis) { //check alarm on exact start time
                    actionOnFoodReminder(context, reminderTitle, reminderContent, intent, reminderRequestCode)
                } else {
                    scheduleNextFoodAlert(context, intent, alarmTimeCalendar, reminderRequestCode)
                }
            }

            // WATER
            10108, 10109, 10110 -> {
                // All three water codes share one notification channel and one pair of actions.
                // Because they also pass the same pair of numbers to NotificationUtils, they
                // cannot be told apart in the notification itself.
                val dailyWaterData = drinkWaterAction(context)
                val resetWaterAction = ignoreWaterAction(context)
                // The same drawable is decoded into the large-icon bitmap and passed again as a
                // resource id for the small icon.
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.glass_icon)
                NotificationUtils.remindUserBecauseCharging(context, reminderTitle, "Reminder", reminderContent, "water_reminder_notification_channel", dailyWaterData, resetWaterAction, 11130, 34100, bitmap, R.drawable.glass_icon)
                val alarmTimeCalendar = Calendar.getInstance()
                // The next alert is tomorrow at the current clock time. Example: delivered at
                // 10:00:30, it is booked for 10:00:30 the next day. Adding to DAY_OF_MONTH keeps
                // the local clock time across a daylight-saving change, so the gap can be 23 or 25
                // hours.
                alarmTimeCalendar.add(Calendar.DAY_OF_MONTH, 1)
                val setReminder = SetReminder.getInstance(context)
                // Passes back the received code, not a fixed one, together with the original
                // intent and its extras.
                setReminder.startWaterAlert(intent, alarmTimeCalendar.timeInMillis, reminderRequestCode)
            }

            // WEIGHT
            10111,
            10112 -> {
                // The weekly code 10111 and the monthly code 10112 share this notification and its
                // actions. Only the rescheduling below depends on the code.
                val addWeight = weightLogAction(context)
                val resetWeight = ignoreWeightLogAction(context)
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.reminder_weight_machine)
                NotificationUtils.remindUserBecauseCharging(context, reminderTitle, "Reminder", reminderContent, "weight_reminder_notification_channel", addWeight, resetWeight, 11132, 34102, bitmap, R.drawable.reminder_weight_machine)
                val alarmTimeCalendar = Calendar.getInstance()
                // 10111 reschedules by the stored week index. Any other code reaching here, which
                // can only be 10112, goes one month ahead. Calendar clamps the day in that case:
                // 31 January plus one month gives the last day of February.
                if (reminderRequestCode == 10111) {
                    val weekIndex = appSession.user!!.reminderDTO.weightReminderOnceInWeekIndex
                    // Adding to DAY_OF_WEEK moves the date forward by that many days. Example: a
                    // weekIndex of 7 gives the same clock time one week from now.
                    alarmTimeCalendar.add(Calendar.DAY_OF_WEEK, weekIndex)
                    val setReminder = SetReminder.getInstance(context)
                    setReminder.startWeightLogAlert(intent, alarmTimeCalendar.timeInMillis, reminderRequestCode)
                } else {
                    // The next monthly alert is always set; startWeightLogAlert places it on
                    // weightReminderOnceInMonth.
                    alarmTimeCalendar.add(Calendar.MONTH, 1)
                    val setReminder = SetReminder.getInstance(context)
                    setReminder.startWeightLogAlert(intent, alarmTimeCalendar.timeInMillis, reminderRequestCode)
                }
            }

            // WALK
            10113 -> {
                // Walk reminder: it always notifies, with no window check, and is booked again for
                // this clock time tomorrow.
                val actionWalk = walkAction(context)
                val actionIgnoreWalk = ignoreWalkAction(context)
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.foot_icon)
                NotificationUtils.remindUserBecauseCharging(context, reminderTitle, "Reminder", reminderContent, "walk_reminder_notification_channel", actionWalk, actionIgnoreWalk, 11134, 34104, bitmap, R.drawable.foot_icon)
                val alarmTimeCalendar = Calendar.getInstance()
                alarmTimeCalendar.add(Calendar.DAY_OF_MONTH, 1)
                val setReminder = SetReminder.getInstance(context)
                setReminder.startWalkAlert(intent, alarmTimeCalendar.timeInMillis, reminderRequestCode)
            }

            // Breakfast-style actions on their own channel and numbers. Unlike 10102, this branch
            // has no stored-time window and always notifies. It reschedules through
            // startGeneralNotificationAlert instead of startFoodAlert.
            10114 -> {
                val actionWalk = foodActionBreakFast(context, reminderTitle)
                val actionIgnoreWalk = ignoreFoodActionBreakFast(context)
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.food_icon)
                NotificationUtils.remindUserBecauseCharging(context, reminderTitle, "Reminder", reminderContent, "general_breakfast_notification_channel", actionWalk, actionIgnoreWalk, 11135, 34105, bitmap, R.drawable.food_icon)
                val alarmTimeCalendar = Calendar.getInstance()
                alarmTimeCalendar.add(Calendar.DAY_OF_MONTH, 1)
                val setReminder = SetReminder.getInstance(context)
                setReminder.startGeneralNotificationAlert(intent, alarmTimeCalendar.timeInMillis, reminderRequestCode)
            }

            10115 -> {
                val actionWalk = walkActionWorkout(context)
                val actionIgnoreWalk = ignoreWalkActionWorkout(context)
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.foot_icon)
                NotificationUtils.remindUserBecauseCharging(context, reminderTitle, "Reminder", reminderContent, "general_workout_notification_channel", actionWalk, actionIgnoreWalk, 11136, 34106, bitmap, R.drawable.foot_icon)
                val alarmTimeCalendar = Calendar.getInstance()
                alarmTimeCalendar.add(Calendar.DAY_OF_MONTH, 1)
                val setReminder = SetReminder.getInstance(context)
                setReminder.startGeneralNotificationAlert(intent, alarmTimeCalendar.timeInMillis, reminderRequestCode)
            }

            // Lunch variant of 10114. It notifies unconditionally and reschedules daily through
            // the general alert.
            10116 -> {
                val actionWalk = foodActionLunch(context, reminderTitle)
                val actionIgnoreWalk = ignoreFoodActionLunch(context)
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.food_icon)
                NotificationUtils.remindUserBecauseCharging(context, reminderTitle, "Reminder", reminderContent, "general_lunch_notification_channel", actionWalk, actionIgnoreWalk, 11137, 34107, bitmap, R.drawable.food_icon)
                val alarmTimeCalendar = Calendar.getInstance()
                alarmTimeCalendar.add(Calendar.DAY_OF_MONTH, 1)
                val setReminder = SetReminder.getInstance(context)
                setReminder.startGeneralNotificationAlert(intent, alarmTimeCalendar.timeInMillis, reminderRequestCode)
            }

            // Dinner variant of 10114. It has the same unconditional notification and daily
            // rescheduling.
            10117 -> {
                val actionWalk = foodActionDinner(context, reminderTitle)
                val actionIgnoreWalk = ignoreFoodActionDinner(context)
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.food_icon)
                NotificationUtils.remindUserBecauseCharging(context, reminderTitle, "Reminder", reminderContent, "general_dinner_notification_channel", actionWalk, actionIgnoreWalk, 11138, 34108, bitmap, R.drawable.food_icon)
                val alarmTimeCalendar = Calendar.getInstance()
                alarmTimeCalendar.add(Calendar.DAY_OF_MONTH, 1)
                val setReminder = SetReminder.getInstance(context)
                setReminder.startGeneralNotificationAlert(intent, alarmTimeCalendar.timeInMillis, reminderRequestCode)
            }
        }
    }

    /**
     * Shared by the five food codes once their window check passes. It builds the track and
     * settings actions, posts the notification, and books the next food alert for this clock time
     * tomorrow.
     */
    private fun actionOnFoodReminder(context: Context, reminderTitle: String, reminderContent: String, intent: Intent, reminderRequestCode: Int) {
        // Any exception in this block is printed and swallowed, so the receiver does not crash.
        // Because rescheduling is the last step inside the try, a failure earlier in the block
        // also skips booking the next alert.
        try {
            val actionLogFood = foodAction(context, reminderTitle)
            val actionIgnoreLogFood = ignoreFoodAction(context)
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.food_icon)
            NotificationUtils.remindUserBecauseCharging(context, reminderTitle, "Reminder", reminderContent, "food_reminder_notification_channel", actionLogFood, actionIgnoreLogFood, 11131, 34101, bitmap, R.drawable.food_icon)
            val alarmTimeCalendar = Calendar.getInstance()
            alarmTimeCalendar.add(Calendar.DAY_OF_MONTH, 1)
            val setReminder = SetReminder.getInstance(context)
            // The same incoming intent is reused, so the next alarm carries the same title,
            // content and code extras.
            setReminder.startFoodAlert(intent, alarmTimeCalendar.timeInMillis, reminderRequestCode)
        } catch (ea: Exception) {
            ea.printStackTrace()
        }
    }

    /** Schedules the food alert for the stored time tomorrow; alarmTimeCalendar holds it plus 2 minutes. */
    private fun scheduleNextFoodAlert(context: Context, intent: Intent, alarmTimeCalendar: Calendar, reminderRequestCode: Int) {
        // Undoes the 2-minute window added in onReceive. Example: the caller hands in 08:02 today;
        // this gives 08:00, and the next line gives 08:00 tomorrow.
        alarmTimeCalendar.add(Calendar.MINUTE, -2)
        alarmTimeCalendar.add(Calendar.DAY_OF_MONTH, 1)
        SetReminder.getInstance(context).startFoodAlert(intent, alarmTimeCalendar.timeInMillis, reminderRequestCode)
    }


    /**
     * The "+ 1 Glass" button. Tapping it opens WaterTakenActivity with is_reminder set and code
     * 11130, and the add_water_action action.
     */
    private fun drinkWaterAction(context: Context): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 11130)

        val triggerFoodIntent = Intent(context, WaterTakenActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "add_water_action"
        // With FLAG_CANCEL_CURRENT, an existing PendingIntent with the same request code and an
        // equal intent is cancelled and replaced. Intent equality compares action and component
        // but not extras. Buttons on an older notification built from an equal intent therefore
        // stop working, and the new one carries fresh extras.
        val pendingIntentActionWater = PendingIntent.getActivity(context, 22023, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.ic_local_drink_black_24px, "+ 1 Glass", pendingIntentActionWater)
    }

    /**
     * The "Edit Settings" button for water. It opens MainActivity with is_reminder, code 22024 and
     * the ignore_water_action action.
     */
    private fun ignoreWaterAction(context: Context): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 22024)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "ignore_water_action"
        // Request code 22027 is also used by ignoreFoodAction, walkAction and ignoreWalkAction.
        // All four target MainActivity, so they remain separate PendingIntents only because their
        // actions differ. Giving two of them the same action would make each new one cancel the
        // other.
        val pendingIntentActionWater = PendingIntent.getActivity(context, 22027, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.ic_cancel_black_24px, "Edit Settings", pendingIntentActionWater)
    }

    /**
     * The main food button. The reminder title goes into its label, so a title of "Lunch" shows
     * "Track Lunch". An empty title leaves just "Track ".
     */
    private fun foodAction(context: Context, title: String): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 11131)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "add_food_action"
        // Request code 22021 with add_food_action keeps this PendingIntent apart from the 10114,
        // 10116 and 10117 food buttons. Those use the same action but different request codes.
        val pendingIntentAction = PendingIntent.getActivity(context, 22021, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.food_icon, "Track $title", pendingIntentAction)
    }

    /**
     * The settings button on food-window notifications. It opens MainActivity with code 22022 and
     * the ignore_food_action action.
     */
    private fun ignoreFoodAction(context: Context): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 22022)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "ignore_food_action"
        val pendingIntentActionWater = PendingIntent.getActivity(context, 22027, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.ic_cancel_black_24px, "Edit Settings", pendingIntentActionWater)
    }


    /**
     * The track button for code 10117. It puts 11138 in the extras and opens MainActivity with
     * add_food_action.
     */
    private fun foodActionDinner(context: Context, title: String): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 11138)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "add_food_action"
        // Request code 34108 is shared with ignoreFoodActionDinner. The two stay distinct only
        // through their different actions.
        val pendingIntentAction = PendingIntent.getActivity(context, 34108, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.food_icon, "Track $title", pendingIntentAction)
    }

    /**
     * The settings button for code 10117. It uses extras code 22029 and the same request code as
     * its track button.
     */
    private fun ignoreFoodActionDinner(context: Context): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 22029)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "ignore_food_action"
        val pendingIntentActionWater = PendingIntent.getActivity(context, 34108, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.ic_cancel_black_24px, "Edit Settings", pendingIntentActionWater)

    }

    /**
     * The track button for code 10114. It puts 11135 in the extras.
     */
    private fun foodActionBreakFast(context: Context, title: String): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 11135)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "add_food_action"
        // Request code 34105 is shared with ignoreFoodActionBreakFast. The add and ignore actions
        // keep the two PendingIntents apart.
        val pendingIntentAction = PendingIntent.getActivity(context, 34105, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.food_icon, "Track $title", pendingIntentAction)
    }

    /**
     * The settings button for code 10114. It uses extras code 22030.
     */
    private fun ignoreFoodActionBreakFast(context: Context): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 22030)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "ignore_food_action"
        val pendingIntentActionWater = PendingIntent.getActivity(context, 34105, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.ic_cancel_black_24px, "Edit Settings", pendingIntentActionWater)
    }

    /**
     * The track button for code 10116. It puts 11137 in the extras and pairs with
     * ignoreFoodActionLunch through request code 34107.
     */
    private fun foodActionLunch(context: Context, title: String): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 11137)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "add_food_action"
        val pendingIntentAction = PendingIntent.getActivity(context, 34107, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.food_icon, "Track $title", pendingIntentAction)
    }

    /**
     * The settings button for code 10116. It uses extras code 22031 and stays distinct from its
     * track button only by action.
     */
    private fun ignoreFoodActionLunch(context: Context): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 22031)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "ignore_food_action"
        val pendingIntentActionWater = PendingIntent.getActivity(context, 34107, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.ic_cancel_black_24px, "Edit Settings", pendingIntentActionWater)
    }


    /**
     * The weight button starts WaterReminderIntentService rather than an activity. The intent has
     * no extras, so the service receives only the action string.
     */
    private fun weightLogAction(context: Context): NotificationCompat.Action {
        val intentAction = Intent(context, WaterReminderIntentService::class.java)
        intentAction.action = "add_weight_action"
        // Request code 22025 is used only here in this file, and its cancel-and-replace rule
        // applies only to this button.
        val pendingIntentActionWeight = PendingIntent.getService(context, 22025, intentAction, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.ic_local_drink_black_24px, "add weight log!", pendingIntentActionWeight)
    }


    /**
     * The weight decline button. It also targets WaterReminderIntentService, with its own request
     * code 22026 and no extras.
     */
    private fun ignoreWeightLogAction(context: Context): NotificationCompat.Action {
        val intentAction = Intent(context, WaterReminderIntentService::class.java)
        intentAction.action = "ignore_water_action"
        val pendingIntentActionWeightIgnore = PendingIntent.getService(context, 22026, intentAction, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.ic_cancel_black_24px, "No, thanks.", pendingIntentActionWeightIgnore)
    }


    /**
     * The walk confirmation button. It opens MainActivity with is_reminder set and code 11134.
     */
    private fun walkAction(context: Context): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 11134)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "add_weight_action"
        val pendingIntentActionWater = PendingIntent.getActivity(context, 22027, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.dash_ico5, "I did it!", pendingIntentActionWater)
    }

    /**
     * The walk decline button. It puts extras code 22028 and shares request code 22027 with the
     * water and food settings buttons, separated from them by action.
     */
    private fun ignoreWalkAction(context: Context): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 22028)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "ignore_weight_action"
        val pendingIntentActionWater = PendingIntent.getActivity(context, 22027, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.ic_cancel_black_24px, "No, thanks.", pendingIntentActionWater)
    }


    /**
     * The confirmation button for the workout code 10115. It puts 11136 in the extras under
     * request code 34106.
     */
    private fun walkActionWorkout(context: Context): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 11136)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "add_weight_action"
        val pendingIntentActionWater = PendingIntent.getActivity(context, 34106, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.dash_ico5, "I did it!", pendingIntentActionWater)
    }

    /**
     * The workout settings button. It uses extras code 22032 and shares request code 34106 with
     * walkActionWorkout, and the two differ only in action.
     */
    private fun ignoreWalkActionWorkout(context: Context): NotificationCompat.Action {
        val foodTriggerIntentExtras = Bundle()
        foodTriggerIntentExtras.putBoolean("is_reminder", true)
        foodTriggerIntentExtras.putInt("reminder_request_code", 22032)

        val triggerFoodIntent = Intent(context, MainActivity::class.java)
        triggerFoodIntent.putExtras(foodTriggerIntentExtras)
        triggerFoodIntent.action = "ignore_weight_action"
        val pendingIntentActionWater = PendingIntent.getActivity(context, 34106, triggerFoodIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Action(R.drawable.ic_cancel_black_24px, "Edit Settings", pendingIntentActionWater)
    }
}
