/*
 * Shows five daily meal reminders, each with a time, an on/off checkbox and one shared master
 * switch, and schedules or cancels one alarm per meal through SetReminder. When the session user
 * has a token, setData copies the stored ReminderDTO into five Calendar fields and the views,
 * filling default times where none is stored. Tapping a meal time sets selectionMode and opens a
 * picker whose callback range-checks the hour and writes it into both the Calendar and
 * userReminder. After every checkbox click, every confirmed pick and on back, setReminderAndGoBack
 * reads the views, schedules or cancels alarms and stores userReminder on the session user.
 */
package com.normetix.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.normetix.BaseFragment
import com.normetix.Dialog.DialogConfirm
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.Reminder.AlarmManager.MyBroadcastReceiver
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.dto.ReminderDTO
import com.normetix.dto.UserDTO
import com.normetix.util.AppSession
import com.normetix.util.OnBackPressedListener
import com.normetix.util.Utilities

import java.util.Calendar
import java.util.Date

/**
 * Acts as its own click handler for the back icon and the five meal time labels, and as the host's
 * back-press listener once initHeader registers it.
 */
class FoodReminder : BaseFragment(), View.OnClickListener, OnBackPressedListener {


    /**
     * Times per meal in field order: breakfast, morning snack, lunch, evening snack, dinner. Each
     * holds the time shown in its label and seeds the picker. The picker changes only hour, minute
     * and second, so the date part stays whatever setData loaded or the creation day; for example
     * a stored Monday 08:00 changed to 07:15 gives Monday 07:15 in millis.
     */
    private var reminderTimeBF = Calendar.getInstance()
    private var reminderTimeMS = Calendar.getInstance()
    private var reminderTimeL = Calendar.getInstance()
    private var reminderTimeES = Calendar.getInstance()
    private var reminderTimeD = Calendar.getInstance()
    /**
     * Key of the meal whose label was tapped last: breakfast, morning_snack, lunch, evening_snack
     * or dinner. onClick sets it before opening the picker, and both the picker's start time and
     * its callback branch on it. The initial empty value matches no branch, so the picker would
     * open at the current time and its callback would change nothing before saving.
     */
    private var selectionMode = ""
    /**
     * Set in onViewCreated; every scheduling and cancelling call goes through it, so the save
     * methods need onViewCreated to have run first.
     */
    private var setReminder: SetReminder? = null
    /**
     * Reminder settings edited on this screen. Without a token it stays this fresh instance; each
     * save writes it onto the session user.
     */
    private var userReminder = ReminderDTO()

    private val onTimeSetListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minuteOfHour ->
        if (!view.isShown) {
            return@OnTimeSetListener
        }
        when (selectionMode) {
            "morning_snack" -> {
                if (10 <= hourOfDay && 11 >= hourOfDay) {
                    reminderTimeMS[Calendar.HOUR_OF_DAY] = hourOfDay
                    reminderTimeMS[Calendar.MINUTE] = minuteOfHour
                    requireView().findViewById<TextView>(R.id.tvMorningSnacks).text = DateFormat.format("hh:mm a", Date(reminderTimeMS.timeInMillis)).toString()
                    userReminder.morningSnackRT = reminderTimeMS.timeInMillis
                    userReminder.isMorningSnackROn = true
                } else {
                    Toast.makeText(activity!!, "Morning snack can be between 10:00AM to 12:00PM", Toast.LENGTH_SHORT).show()
                }
            }
            "breakfast" -> {
                if (4 <= hourOfDay && 9 >= hourOfDay) {
                    reminderTimeBF[Calendar.HOUR_OF_DAY] = hourOfDay
                    reminderTimeBF[Calendar.MINUTE] = minuteOfHour
                    reminderTimeBF[Calendar.SECOND] = 0
                    requireView().findViewById<TextView>(R.id.tvBreakfast).text = DateFormat.format("hh:mm a", Date(reminderTimeBF.timeInMillis)).toString()
                    userReminder.breakFastRT = reminderTimeBF.timeInMillis
                    userReminder.isBreakFastROn = true
                } else {
                    Toast.makeText(activity!!, "BreakFast can be between 4:00AM to 10:00AM", Toast.LENGTH_SHORT).show()
                }
            }
            "dinner" -> {
                if (19 <= hourOfDay && 23 >= hourOfDay) {
                    reminderTimeD[Calendar.HOUR_OF_DAY] = hourOfDay
                    reminderTimeD[Calendar.MINUTE] = minuteOfHour
                    requireView().findViewById<TextView>(R.id.tvDinner).text = DateFormat.format("hh:mm a", Date(reminderTimeD.timeInMillis)).toString()
                    userReminder.dinnerRT = reminderTimeD.timeInMillis
                    userReminder.isDinnerROn = true
                } else {
                    Toast.makeText(activity!!, "Dinner can be between 7:00PM to 11:00PM", Toast.LENGTH_SHORT).show()
                }
            }
            "evening_snack" -> {
                if (15 <= hourOfDay && 19 >= hourOfDay) {
                    reminderTimeES[Calendar.HOUR_OF_DAY] = hourOfDay
                    reminderTimeES[Calendar.MINUTE] = minuteOfHour
                    requireView().findViewById<TextView>(R.id.tvEveningSnacks).text = DateFormat.format("hh:mm a", Date(reminderTimeES.timeInMillis)).toString()
                    userReminder.eveningSnackRT = reminderTimeES.timeInMillis
                    userReminder.isEveningSnackROn = true
                } else {
                    Toast.makeText(activity!!, "Evening snack can be between 3:00PM to 7:00PM", Toast.LENGTH_SHORT).show()
                }
            }
            "lunch" -> {
                if (12 <= hourOfDay && 14 >= hourOfDay) {
                    reminderTimeL[Calendar.HOUR_OF_DAY] = hourOfDay
                    reminderTimeL[Calendar.MINUTE] = minuteOfHour
                    requireView().findViewById<TextView>(R.id.tvLunch).text = DateFormat.format("hh:mm a", Date(reminderTimeL.timeInMillis)).toString()
                    userReminder.lunchRT = reminderTimeL.timeInMillis
                    userReminder.isLunchROn = true
                } else {
                    Toast.makeText(activity!!, "Lunch can be between 12:00PM to 3:00PM", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    @SuppressLint("BatteryLife")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bundle is inherited from BaseFragment; it holds the arguments here and again after
        // onViewCreated, until a save or cancel replaces it with a new empty Bundle.
        bundle = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every view is later found by id through requireView, which throws until this view
        // exists, so all view access starts in onViewCreated.
        return inflater.inflate(R.layout.food_reminder, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The session, utilities and SetReminder are fetched before initView, because initView
        // reads the session user and may call setData, and the save methods use setReminder.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        this@FoodReminder.setReminder = SetReminder.getInstance(activity!!)
        initHeader()
        initView()
        bundle = arguments
        // Reads appSession, so it has to come after appSession is set above.
        checkBatteryOptimization()
    }

    /**
     * Prompts at most until the user answers once: both Yes and No set getBatteryOptimizeDialog,
     * so later visits skip the prompt. It is shown only on API 23 or later, while that flag is
     * false and the app is not already exempt from battery optimization. Any exception, such as a
     * null context, is printed and the screen carries on.
     */
    private fun checkBatteryOptimization() {
        try {
            if (!appSession!!.getBatteryOptimizeDialog && Build.VERSION.SDK_INT >= 23) {
                val powerManager = context!!.getSystemService(Context.POWER_SERVICE) as PowerManager
                if (!powerManager.isIgnoringBatteryOptimizations(context!!.packageName)) {
                    // Yes opens the system screen that lists battery optimization settings; the
                    // app does not change its exemption itself, the user chooses there.
                    DialogConfirm(activity!!, resources.getString(R.string.battery_msg),
                        object : DialogConfirm.OnDialogConfirmListener {
                            override fun onYes() {
                                appSession!!.getBatteryOptimizeDialog = true
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                                    startActivity(intent)
                                }

                            }

                            override fun onNo() {
                                appSession!!.getBatteryOptimizeDialog = true
                            }
                        }, "Yes").show()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the host's header and tabs, clears its title and registers this fragment as the back
     * listener, so back presses reach onBackPressed here and save before leaving. Does nothing
     * while detached.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        val activity = activity as MainActivity?
        activity!!.setHeaderVisibility(View.GONE)
        activity.setTabVisibility(View.GONE)
        activity.setTitleHeader("")
        activity.setOnBackPressedListener(this)
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tvBreakfast).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvMorningSnacks).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvLunch).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvEveningSnacks).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvDinner).setOnClickListener(this)



        val user: UserDTO = appSession!!.user!!
        // Saved settings are loaded only for a user with a non-empty token; otherwise the labels
        // and checkboxes keep their layout state.
        if (user.token.isNotEmpty()) {

            setData()

        }

        // Each of the five checkbox listeners keeps the master switch in step: checking any meal
        // turns it on, and unchecking one turns it off only when the other four are unchecked too.
        // A CheckBox toggles before its click listener runs, so isChecked here is the new state.
        // Example: with only lunch checked, unchecking lunch finds all five off, clears the
        // switch, and the save then cancels all five alarms.
        requireView().findViewById<CheckBox>(R.id.cbBreakfast).setOnClickListener {

            if (requireView().findViewById<CheckBox>(R.id.cbBreakfast).isChecked) {
                requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = true
            } else if (!requireView().findViewById<CheckBox>(R.id.cbMorningSnacks).isChecked && !requireView().findViewById<CheckBox>(R.id.cbLunch).isChecked && !requireView().findViewById<CheckBox>(R.id.cbEveningSnacks).isChecked && !requireView().findViewById<CheckBox>(R.id.cbDinner).isChecked) {

                requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = false
            }
            // Saves without leaving, so a tick takes effect at once.
            setReminderAndGoBack(false)
        }
        requireView().findViewById<CheckBox>(R.id.cbMorningSnacks).setOnClickListener {

            if (requireView().findViewById<CheckBox>(R.id.cbMorningSnacks).isChecked) {
                requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = true
            } else if (!requireView().findViewById<CheckBox>(R.id.cbBreakfast).isChecked && !requireView().findViewById<CheckBox>(R.id.cbLunch).isChecked && !requireView().findViewById<CheckBox>(R.id.cbEveningSnacks).isChecked && !requireView().findViewById<CheckBox>(R.id.cbDinner).isChecked) {

                requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = false
            }
            setReminderAndGoBack(false)
        }
        requireView().findViewById<CheckBox>(R.id.cbLunch).setOnClickListener {

            if (requireView().findViewById<CheckBox>(R.id.cbLunch).isChecked) {
                requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = true
            } else if (!requireView().findViewById<CheckBox>(R.id.cbMorningSnacks).isChecked && !requireView().findViewById<CheckBox>(R.id.cbBreakfast).isChecked && !requireView().findViewById<CheckBox>(R.id.cbEveningSnacks).isChecked && !requireView().findViewById<CheckBox>(R.id.cbDinner).isChecked) {

                requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = false
            }
            setReminderAndGoBack(false)
        }
        requireView().findViewById<CheckBox>(R.id.cbEveningSnacks).setOnClickListener {

            if (requireView().findViewById<CheckBox>(R.id.cbEveningSnacks).isChecked) {
                requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = true
            } else if (!requireView().findViewById<CheckBox>(R.id.cbMorningSnacks).isChecked && !requireView().findViewById<CheckBox>(R.id.cbLunch).isChecked && !requireView().findViewById<CheckBox>(R.id.cbBreakfast).isChecked && !requireView().findViewById<CheckBox>(R.id.cbDinner).isChecked) {

                requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = false
            }
            setReminderAndGoBack(false)
        }
        requireView().findViewById<CheckBox>(R.id.cbDinner).setOnClickListener {

            if (requireView().findViewById<CheckBox>(R.id.cbDinner).isChecked) {
                requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = true
            } else if (!requireView().findViewById<CheckBox>(R.id.cbMorningSnacks).isChecked && !requireView().findViewById<CheckBox>(R.id.cbLunch).isChecked && !requireView().findViewById<CheckBox>(R.id.cbEveningSnacks).isChecked && !requireView().findViewById<CheckBox>(R.id.cbBreakfast).isChecked) {

                requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = false
            }
            setReminderAndGoBack(false)
        }
    }


    /**
     * Single save path for the screen. It copies the checkbox states into userReminder, then for
     * each meal either schedules its alarm or cancels it by that meal's fixed request code,
     * applies the master switch, and writes userReminder onto the session user; isBack also leaves
     * the screen. All work sits in one try, so an exception part way leaves earlier meals handled,
     * later ones untouched and nothing stored.
     */
    private fun setReminderAndGoBack(isBack: Boolean) {
        try {

            bundle = Bundle()

            // This intent carries an empty bundle and no meal extras; the cancels below tell meals
            // apart only by the request code passed with it.
            val notifyIntent = Intent(activity!!, MyBroadcastReceiver::class.java)
            notifyIntent.putExtras(bundle!!)


            // Flags are copied from the checkboxes first, so the picker's own setting of a flag to
            // true is overwritten here: picking a time alone does not turn a meal on while its
            // checkbox is unchecked.
            userReminder.isBreakFastROn = requireView().findViewById<CheckBox>(R.id.cbBreakfast).isChecked
            userReminder.isMorningSnackROn = requireView().findViewById<CheckBox>(R.id.cbMorningSnacks).isChecked
            userReminder.isLunchROn = requireView().findViewById<CheckBox>(R.id.cbLunch).isChecked
            userReminder.isEveningSnackROn = requireView().findViewById<CheckBox>(R.id.cbEveningSnacks).isChecked
            userReminder.isDinnerROn = requireView().findViewById<CheckBox>(R.id.cbDinner).isChecked

            log(javaClass.name, "is activate reminder " + requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked)

            // Request codes are fixed per meal: 10102 breakfast, 10103 morning snack, 10104 lunch,
            // 10105 evening snack, 10106 dinner. startReminder and cancelAlert use the same code
            // for a meal, so a cancel reaches the alarm scheduled for it.
            if (requireView().findViewById<CheckBox>(R.id.cbBreakfast).isChecked) {
                Log.i("ActivateReminder", "ActivateReminder FR Breakfast  " + userReminder.breakFastRT)
                // A checked meal whose stored time is still 0 is not scheduled, and the other
                // meals are still handled. Times are only non-zero after setData has
                // filled defaults or the picker has accepted a time.
                if (userReminder.breakFastRT != 0L && requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked) {
                    startReminder(
                        userReminder.breakFastRT,
                        "Breakfast",
                        getString(R.string.hey_user_did_you_take_your_breakfast_, Utilities.upperCaseFirst(appSession!!.user!!.firstName)),
                        10102
                    )
                }
                userReminder.isBreakFastROn = requireView().findViewById<CheckBox>(R.id.cbBreakfast).isChecked

            } else {
                // Unchecked meals are cancelled right away. A checked meal while the master switch
                // is off is neither started nor cancelled in these blocks; cancelReminder below
                // clears it.
                setReminder!!.cancelAlert(notifyIntent, 10102)
            }

            if (requireView().findViewById<CheckBox>(R.id.cbMorningSnacks).isChecked) {
                Log.i("ActivateReminder", "ActivateReminder FR Morning  " + userReminder.morningSnackRT)
                if (userReminder.morningSnackRT != 0L && requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked) {
                    startReminder(
                        userReminder.morningSnackRT,
                        "Morning Snack",
                        getString(R.string.hey_user_did_you_take_your_morning, Utilities.upperCaseFirst(appSession!!.user!!.firstName)),
                        10103
                    )
                }
                userReminder.isMorningSnackROn = requireView().findViewById<CheckBox>(R.id.cbMorningSnacks).isChecked

            } else {
                setReminder!!.cancelAlert(notifyIntent, 10103)
            }

            if (requireView().findViewById<CheckBox>(R.id.cbLunch).isChecked) {
                Log.i("ActivateReminder", "ActivateReminder FR Lunch " + userReminder.lunchRT)
                if (userReminder.lunchRT != 0L && requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked) {
                    startReminder(
                        userReminder.lunchRT,
                        "Lunch",
                        getString(R.string.hey_user_did_you_take_your_lunch, Utilities.upperCaseFirst(appSession!!.user!!.firstName)),
                        10104
                    )
                }
                userReminder.isLunchROn = requireView().findViewById<CheckBox>(R.id.cbLunch).isChecked

            } else {
                setReminder!!.cancelAlert(notifyIntent, 10104)
            }

            if (requireView().findViewById<CheckBox>(R.id.cbEveningSnacks).isChecked) {
                Log.i("ActivateReminder", "ActivateReminder FR Snacks " + userReminder.eveningSnackRT)
                if (userReminder.eveningSnackRT != 0L && requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked) {
                    startReminder(
                        userReminder.eveningSnackRT,
                        "Evening Snack",
                        getString(R.string.hey_user_did_you_take_your_evening, Utilities.upperCaseFirst(appSession!!.user!!.firstName)),
                        10105
                    )
                }
                userReminder.isEveningSnackROn = requireView().findViewById<CheckBox>(R.id.cbEveningSnacks).isChecked

            } else {
                setReminder!!.cancelAlert(notifyIntent, 10105)
            }

            if (requireView().findViewById<CheckBox>(R.id.cbDinner).isChecked) {
                Log.i("ActivateReminder", "ActivateReminder FR Dinner  " + userReminder.dinnerRT)
                if (userReminder.dinnerRT != 0L && requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked) {
                    startReminder(
                        userReminder.dinnerRT,
                        "Dinner",
                        getString(R.string.hey_user_did_you_take_your_dinner_, Utilities.upperCaseFirst(appSession!!.user!!.firstName)),
                        10106
                    )
                }
                userReminder.isDinnerROn = requireView().findViewById<CheckBox>(R.id.cbDinner).isChecked

            } else {
                setReminder!!.cancelAlert(notifyIntent, 10106)
            }


            // The master switch is stored on its own, so with it off the per-meal ticks stay saved
            // while no alarm stays scheduled.
            userReminder.isMealReminderOn = requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked
            // Cancels all five codes, covering the checked meals that were skipped above.
            if (!requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked) {
                cancelReminder()
            }

            // Runs on every call, including each checkbox click and confirmed pick, not only when
            // leaving.
            val user: UserDTO = appSession!!.user!!
            user.reminderDTO = userReminder
            appSession!!.user = user

            if (isBack) {
                (activity!! as MainActivity).setOnBackPressedListener(null)
                activity!!.onBackPressed()

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Matches the clicked view by comparing it with each view found by id. The back icon saves and
     * leaves; a meal label records its key in selectionMode before opening the picker, which reads
     * it.
     */
    override fun onClick(v: View?) {
        try {
            if (v == requireView().findViewById<ImageView>(R.id.ivBack)) {

                setReminderAndGoBack(true)

            } else if (v == requireView().findViewById<TextView>(R.id.tvBreakfast)) {
                selectionMode = "breakfast"
                timePickerDialog()
            } else if (v == requireView().findViewById<TextView>(R.id.tvMorningSnacks)) {
                selectionMode = "morning_snack"
                timePickerDialog()
            } else if (v == requireView().findViewById<TextView>(R.id.tvLunch)) {
                selectionMode = "lunch"
                timePickerDialog()
            } else if (v == requireView().findViewById<TextView>(R.id.tvEveningSnacks)) {
                selectionMode = "evening_snack"
                timePickerDialog()
            } else if (v == requireView().findViewById<TextView>(R.id.tvDinner)) {
                selectionMode = "dinner"
                timePickerDialog()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds the broadcast intent for MyBroadcastReceiver with the title, message and request code
     * under reminder_title, reminder_content and reminder_request_code, then hands it to
     * SetReminder with the time in millis unchanged. The request code is also what a later
     * cancelAlert uses. Replaces the inherited bundle field; errors are printed and the caller
     * goes on with the next meal.
     */
    private fun startReminder(time: Long, title: String, content: String, requestCode: Int) {

        try {
            Log.i("ActivateReminder", "ActivateReminder Request Code" + requestCode)
            bundle = Bundle()

            val notifyIntent = Intent(activity!!, MyBroadcastReceiver::class.java)
            bundle!!.putString("reminder_title", title)
            bundle!!.putString("reminder_content", content)
            bundle!!.putInt("reminder_request_code", requestCode)
            notifyIntent.putExtras(bundle!!)
            setReminder!!.startFoodAlert(notifyIntent, time, requestCode)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancels all five meal request codes when the master switch is off; the order has no effect.
     */
    private fun cancelReminder() {

        try {

            bundle = Bundle()

            val notifyIntent = Intent(activity!!, MyBroadcastReceiver::class.java)
            notifyIntent.putExtras(bundle!!)
            setReminder!!.cancelAlert(notifyIntent, 10102)
            setReminder!!.cancelAlert(notifyIntent, 10103)
            setReminder!!.cancelAlert(notifyIntent, 10106)
            setReminder!!.cancelAlert(notifyIntent, 10105)
            setReminder!!.cancelAlert(notifyIntent, 10104)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @SuppressLint("SetTextI18n")
    private fun setData() {
        try {
            val user: UserDTO = appSession!!.user!!
            // userReminder now refers to the stored object itself, so later edits change the
            // session user's DTO even before a save assigns it back.
            userReminder = user.reminderDTO
            requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = userReminder.isMealReminderOn


            if (userReminder.breakFastRT != 0L) {

                val calendar = Calendar.getInstance()
                calendar.timeInMillis = userReminder.breakFastRT
                calendar[Calendar.SECOND] = 0
                // Copies into the existing Calendar rather than replacing it; clearing seconds on
                // the copy makes the label and any later pick start from a whole minute.
                reminderTimeBF.timeInMillis = calendar.timeInMillis
                requireView().findViewById<TextView>(R.id.tvBreakfast).text = DateFormat.format("hh:mm a", Date(reminderTimeBF.timeInMillis)).toString()
                requireView().findViewById<CheckBox>(R.id.cbBreakfast).isChecked = userReminder.isBreakFastROn
            } else {
                // No stored time: default to today at 08:00. It is written into userReminder so a
                // later save can schedule it. The checkbox is left as laid out.
                // Other defaults are 10:30, 14:00, 17:00 and 22:00.
                reminderTimeBF = Calendar.getInstance()
                reminderTimeBF[Calendar.HOUR_OF_DAY] = 8
                reminderTimeBF[Calendar.MINUTE] = 0
                reminderTimeBF[Calendar.SECOND] = 0
                requireView().findViewById<TextView>(R.id.tvBreakfast).text = DateFormat.format("hh:mm a", Date(reminderTimeBF.timeInMillis)).toString()
                userReminder.breakFastRT = reminderTimeBF.timeInMillis
            }

            if (userReminder.morningSnackRT != 0L) {

                val calendar = Calendar.getInstance()
                calendar.timeInMillis = userReminder.morningSnackRT
                calendar[Calendar.SECOND] = 0
                reminderTimeMS.timeInMillis = calendar.timeInMillis
                requireView().findViewById<TextView>(R.id.tvMorningSnacks).text = DateFormat.format("hh:mm a", Date(reminderTimeMS.timeInMillis)).toString()
                requireView().findViewById<CheckBox>(R.id.cbMorningSnacks).isChecked = userReminder.isMorningSnackROn
            } else {
                reminderTimeMS = Calendar.getInstance()
                reminderTimeMS[Calendar.HOUR_OF_DAY] = 10
                reminderTimeMS[Calendar.MINUTE] = 30
                reminderTimeMS[Calendar.SECOND] = 0
                requireView().findViewById<TextView>(R.id.tvMorningSnacks).text = DateFormat.format("hh:mm a", Date(reminderTimeMS.timeInMillis)).toString()
                userReminder.morningSnackRT = reminderTimeMS.timeInMillis
            }

            if (userReminder.lunchRT != 0L) {

                val calendar = Calendar.getInstance()
                calendar.timeInMillis = userReminder.lunchRT
                calendar[Calendar.SECOND] = 0
                reminderTimeL.timeInMillis = calendar.timeInMillis
                requireView().findViewById<TextView>(R.id.tvLunch).text = DateFormat.format("hh:mm a", Date(reminderTimeL.timeInMillis)).toString()
                requireView().findViewById<CheckBox>(R.id.cbLunch).isChecked = userReminder.isLunchROn

            } else {
                reminderTimeL = Calendar.getInstance()
                reminderTimeL[Calendar.HOUR_OF_DAY] = 14
                reminderTimeL[Calendar.MINUTE] = 0
                reminderTimeL[Calendar.SECOND] = 0
                requireView().findViewById<TextView>(R.id.tvLunch).text = DateFormat.format("hh:mm a", Date(reminderTimeL.timeInMillis)).toString()
                userReminder.lunchRT = reminderTimeL.timeInMillis
            }

            if (userReminder.eveningSnackRT != 0L) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = userReminder.eveningSnackRT
                calendar[Calendar.SECOND] = 0
                reminderTimeES.timeInMillis = calendar.timeInMillis
                requireView().findViewById<TextView>(R.id.tvEveningSnacks).text = DateFormat.format("hh:mm a", Date(reminderTimeES.timeInMillis)).toString()
                requireView().findViewById<CheckBox>(R.id.cbEveningSnacks).isChecked = userReminder.isEveningSnackROn
            } else {
                reminderTimeES = Calendar.getInstance()
                reminderTimeES[Calendar.HOUR_OF_DAY] = 17
                reminderTimeES[Calendar.MINUTE] = 0
                reminderTimeES[Calendar.SECOND] = 0
                requireView().findViewById<TextView>(R.id.tvEveningSnacks).text = DateFormat.format("hh:mm a", Date(reminderTimeES.timeInMillis)).toString()
                userReminder.eveningSnackRT = reminderTimeES.timeInMillis
            }

            if (userReminder.dinnerRT != 0L) {

                val calendar = Calendar.getInstance()
                calendar.timeInMillis = userReminder.dinnerRT
                calendar[Calendar.SECOND] = 0
                reminderTimeD.timeInMillis = calendar.timeInMillis
                requireView().findViewById<TextView>(R.id.tvDinner).text = DateFormat.format("hh:mm a", Date(reminderTimeD.timeInMillis)).toString()
                requireView().findViewById<CheckBox>(R.id.cbDinner).isChecked = userReminder.isDinnerROn
            } else {
                reminderTimeD = Calendar.getInstance()
                reminderTimeD[Calendar.HOUR_OF_DAY] = 22
                reminderTimeD[Calendar.MINUTE] = 0
                reminderTimeD[Calendar.SECOND] = 0
                requireView().findViewById<TextView>(R.id.tvDinner).text = DateFormat.format("hh:mm a", Date(reminderTimeD.timeInMillis)).toString()
                userReminder.dinnerRT = reminderTimeD.timeInMillis
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Opens a 12-hour time picker starting at hours:minute. The callback accepts a pick only when
     * its hour fits the meal's window: breakfast 4 to 9, so 04:00 to 09:59; morning snack 10 to
     * 11; lunch 12 to 14; evening snack 15 to 19; dinner 19 to 23. Minutes are not checked. An
     * accepted pick updates the meal's Calendar, label and userReminder; a rejected one only shows
     * a toast. Example: 19:30 is accepted for both evening snack and dinner, 20:00 only for
     * dinner.
     */
    fun showTimePicker(
        mContext: Context,
        hours: Int,
        minute: Int
    ) {
        val tpd = TimePickerDialog(mContext, R.style.datepicker, { _, hourOfDay, minuteOfHour ->
            run {
                when (selectionMode) {
                    "breakfast" -> {

                        if (4 <= hourOfDay && 9 >= hourOfDay) {
                            reminderTimeBF[Calendar.HOUR_OF_DAY] = hourOfDay
                            reminderTimeBF[Calendar.MINUTE] = minuteOfHour
                            reminderTimeBF[Calendar.SECOND] = 0
                            requireView().findViewById<TextView>(R.id.tvBreakfast).text = DateFormat.format("hh:mm a", Date(reminderTimeBF.timeInMillis)).toString()
                            userReminder.breakFastRT = reminderTimeBF.timeInMillis
                            userReminder.isBreakFastROn = true
                        } else {
                            Toast.makeText(activity!!, "BreakFast can be between 4:00AM to 10:00AM", Toast.LENGTH_SHORT).show()
                        }

                    }
                    "lunch" -> {
                        if (12 <= hourOfDay && 14 >= hourOfDay) {
                            reminderTimeL[Calendar.HOUR_OF_DAY] = hourOfDay
                            reminderTimeL[Calendar.MINUTE] = minuteOfHour
                            reminderTimeL[Calendar.SECOND] = 0
                            requireView().findViewById<TextView>(R.id.tvLunch).text = DateFormat.format("hh:mm a", Date(reminderTimeL.timeInMillis)).toString()
                            userReminder.lunchRT = reminderTimeL.timeInMillis
                            userReminder.isLunchROn = true
                        } else {
                            Toast.makeText(activity!!, "Lunch can be between 12:00PM to 3:00PM", Toast.LENGTH_SHORT).show()
                        }

                    }
                    "morning_snack" -> {
                        if (10 <= hourOfDay && 11 >= hourOfDay) {
                            reminderTimeMS[Calendar.HOUR_OF_DAY] = hourOfDay
                            reminderTimeMS[Calendar.MINUTE] = minuteOfHour
                            reminderTimeMS[Calendar.SECOND] = 0
                            requireView().findViewById<TextView>(R.id.tvMorningSnacks).text = DateFormat.format("hh:mm a", Date(reminderTimeMS.timeInMillis)).toString()
                            userReminder.morningSnackRT = reminderTimeMS.timeInMillis
                            userReminder.isMorningSnackROn = true
                        } else {
                            Toast.makeText(activity!!, "Morning snack can be between 10:00AM to 12:00PM", Toast.LENGTH_SHORT).show()
                        }
                    }
                    "evening_snack" -> {
                        if (15 <= hourOfDay && 19 >= hourOfDay) {
                            reminderTimeES[Calendar.HOUR_OF_DAY] = hourOfDay
                            reminderTimeES[Calendar.MINUTE] = minuteOfHour
                            reminderTimeES[Calendar.SECOND] = 0
                            requireView().findViewById<TextView>(R.id.tvEveningSnacks).text =
                                DateFormat.format("hh:mm a", Date(reminderTimeES.timeInMillis)).toString()
                            userReminder.eveningSnackRT = reminderTimeES.timeInMillis
                            userReminder.isEveningSnackROn = true
                        } else {
                            Toast.makeText(activity!!, "Evening snack can be between 3:00PM to 7:00PM", Toast.LENGTH_SHORT).show()
                        }
                    }
                    "dinner" -> {

                        if (19 <= hourOfDay && 23 >= hourOfDay) {
                            reminderTimeD[Calendar.HOUR_OF_DAY] = hourOfDay
                            reminderTimeD[Calendar.MINUTE] = minuteOfHour
                            reminderTimeD[Calendar.SECOND] = 0
                            requireView().findViewById<TextView>(R.id.tvDinner).text = DateFormat.format("hh:mm a", Date(reminderTimeD.timeInMillis)).toString()
                            userReminder.dinnerRT = reminderTimeD.timeInMillis
                            userReminder.isDinnerROn = true
                        } else {
                            Toast.makeText(activity!!, "Dinner can be between 7:00PM to 11:00PM", Toast.LENGTH_SHORT).show()
                        }

                    }
                }
                // Runs after every confirmed pick, accepted or rejected, so a rejected pick still
                // re-saves the current settings.
                setReminderAndGoBack(false)
            }
        }, hours, minute, false)
        // Cancelling the dialog does nothing, so no save runs and nothing changes.
        tpd.setOnCancelListener { }

        // Passing tpd as the handler keeps the dialog's own button behaviour, so OK still delivers
        // the time to the callback above; only the labels come from the app's strings.
        tpd.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.resources.getString(R.string.cancel), tpd)
        tpd.setButton(DialogInterface.BUTTON_POSITIVE, mContext.resources.getString(R.string.ok), tpd)

        tpd.show()
    }

    /**
     * Opens the picker at the selected meal's current time, for example 08:00 for a breakfast left
     * at its default. An unknown selectionMode falls back to the current time.
     */
    private fun timePickerDialog() {
        val iDay: Calendar = when (selectionMode) {
            "breakfast" -> {
                reminderTimeBF

            }
            "lunch" -> {
                reminderTimeL

            }
            "morning_snack" -> {
                reminderTimeMS

            }
            "evening_snack" -> {
                reminderTimeES

            }
            "dinner" -> {
                reminderTimeD

            }
            else -> {
                Calendar.getInstance()
            }
        }
        // The hour is read in 24-hour form, which TimePickerDialog takes even when it displays a
        // 12-hour clock.
        val iMinute = iDay[Calendar.MINUTE]
        val iHour = iDay[Calendar.HOUR_OF_DAY]

        showTimePicker(activity!!, iHour, iMinute)
    }

    /**
     * Reached through the listener set in initHeader; saves and leaves, like the back icon.
     */
    override fun onBackPressed() {
        setReminderAndGoBack(true)

    }


    /**
     * When another fragment opened this one with a target and a non-zero request code, that
     * fragment receives RESULT_OK with an empty Intent as this one is destroyed. Errors are
     * printed so super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            if (targetFragment != null && targetRequestCode != 0) {
                val intent = Intent()
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

}
