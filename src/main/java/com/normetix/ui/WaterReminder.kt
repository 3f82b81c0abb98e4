/*
 * Edits the water reminder: an on/off switch, three mode radios kept exclusive by hand, start and
 * end times, a once-a-day time, a minute interval and a count per day. onViewCreated fetches the
 * singletons and registers for back presses. initView wires the ten clickable views and, for a
 * user with a token, setData loads and shows the stored settings. Each picker, number dialog,
 * radio or switch click ends in setReminderAndGoBack, which copies the view state into
 * userReminder, computes waterInterval, saves to the session user, and arms or cancels each of the
 * three request codes. The two repeating modes reset a database row off the main thread before
 * their alarm is armed.
 */
package com.normetix.ui

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView

import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBReminderValues
import com.normetix.Dialog.DialogSelect
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.Reminder.AlarmManager.MyBroadcastReceiver
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.dto.ReminderDTO
import com.normetix.util.AppSession
import com.normetix.util.OnBackPressedListener
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Water reminder: once a day at a time (10110), every N minutes (10108) or N times a day (10109)
 * from the start time. The settings live in the session user's reminderDTO; the daily cycle of
 * 10108/10109 is counted in reminderDAO's row 1.
 */
class WaterReminder : BaseFragment(), View.OnClickListener, OnBackPressedListener {
    /**
     * Set in onViewCreated; every !! use of it depends on that having run first.
     */
    private var setReminder: SetReminder? = null
    /**
     * Replaced in setData when the user has a token; otherwise it stays a fresh ReminderDTO.
     */
    private var userReminder = ReminderDTO()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments go into the shared bundle field, which startReminder later overwrites with
        // alarm extras.
        bundle = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.water_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These must be fetched before initView, which dereferences appSession with !!.
        appSession = AppSession.getInstance(requireActivity())
        utilities = Utilities.getInstance(requireActivity())
        setReminder = SetReminder.getInstance(requireActivity())
        initHeader()
        initView()
    }

    private fun initHeader() {
        // Returns early if the fragment is no longer attached to an activity.
        if (activity == null) {
            return
        }
        (requireActivity() as MainActivity).run {
            setHeaderVisibility(View.GONE)
            setTabVisibility(View.GONE)
            setTitleHeader("")
            // Hands this fragment to the activity as its back-press listener; setReminderAndGoBack
            // clears it before leaving.
            setOnBackPressedListener(this@WaterReminder)
        }
    }

    private fun initView() {
        // All ten views share this fragment as their click listener, and onClick dispatches on the
        // view id.
        for (id in arrayOf(R.id.ivBack, R.id.sActivateReminder, R.id.tvStartTime, R.id.tvEndTime,
                R.id.tvRemindMeOnceAt, R.id.tvRemindMeEvery, R.id.tvRemindMeRTimes,
                R.id.rbRemindMeOnceAt, R.id.rbRemindMeEvery, R.id.rbRemindMeRTimes)) {
            requireView().findViewById<View>(id).setOnClickListener(this)
        }
        // Stored settings are loaded only for a user with a non-empty token; otherwise the views
        // keep their layout values.
        if (appSession!!.user!!.token.isNotEmpty()) {
            setData()
        }
    }

    private fun setData() {
        // Loads the session user's reminderDTO; the defaults below fill in any zero times before
        // anything is shown.
        userReminder = appSession!!.user!!.reminderDTO
        // Times not set yet default to today at 08:00 (start and once) and 22:00 (end).
        if (userReminder.waterStartRT == 0L) userReminder.waterStartRT = timeToday(8)
        if (userReminder.waterEndRT == 0L) userReminder.waterEndRT = timeToday(22)
        if (userReminder.waterReminderOnce == 0L) userReminder.waterReminderOnce = timeToday(8)
        // The switch and the three radios mirror the stored flags as they are.
        requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = userReminder.isWaterReminderOn
        requireView().findViewById<RadioButton>(R.id.rbRemindMeOnceAt).isChecked = userReminder.isRemindMeOnceAtROn
        requireView().findViewById<RadioButton>(R.id.rbRemindMeEvery).isChecked = userReminder.isRemindMeEveryROn
        requireView().findViewById<RadioButton>(R.id.rbRemindMeRTimes).isChecked = userReminder.isRemindMeRTimes
        showValues()
    }

    private fun showValues() {
        requireView().findViewById<TextView>(R.id.tvStartTime).text = timeText(userReminder.waterStartRT)
        requireView().findViewById<TextView>(R.id.tvEndTime).text = timeText(userReminder.waterEndRT)
        requireView().findViewById<TextView>(R.id.tvRemindMeOnceAt).text = timeText(userReminder.waterReminderOnce)
        // The interval and the count are shown as plain integers.
        requireView().findViewById<TextView>(R.id.tvRemindMeEvery).text = userReminder.waterRemindMeInEveryMins.toString()
        requireView().findViewById<TextView>(R.id.tvRemindMeRTimes).text = userReminder.waterRemindMeRTimes.toString()
    }

    /**
     * Returns today's date at the given hour, with minutes and seconds zeroed; timeToday(22) gives
     * today at 22:00:00, and the milliseconds keep the current value.
     */
    private fun timeToday(hour: Int): Long {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * 12-hour format with AM/PM, so 22:00 shows as 10:00 PM.
     */
    private fun timeText(time: Long): String = DateFormat.format("hh:mm a", Date(time)).toString()

    /** Opens a time picker on the given time and hands the picked time of today to onSet. */
    private fun pickTime(time: Long, onSet: (Long) -> Unit) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        // The dialog opens in 12-hour mode on the stored hour and minute; the result keeps today's
        // date, not the stored one.
        TimePickerDialog(requireActivity(), { _, hourOfDay, minute ->
            val picked = Calendar.getInstance()
            picked[Calendar.HOUR_OF_DAY] = hourOfDay
            picked[Calendar.MINUTE] = minute
            picked[Calendar.SECOND] = 0
            onSet(picked.timeInMillis)
            // After onSet stores the value, the labels are refreshed and the change is saved
            // without leaving the screen.
            showValues()
            setReminderAndGoBack(false)
        }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], false).show()
    }

    /**
     * The values are turned into strings for DialogSelect, which also receives the current value
     * as text.
     */
    private fun selectNumber(title: String, values: List<Int>, current: Int, onSet: (Int) -> Unit) {
        val data = ArrayList<String>()
        values.forEach { data.add(it.toString()) }
        DialogSelect(requireActivity(), title, data, object : DialogSelect.OnDialogConfirmListener {
            override fun onYes(date: String?) {
                // date holds the chosen entry, which is parsed back to an Int; this works for the
                // integer strings built above.
                onSet(date!!.toInt())
                showValues()
                setReminderAndGoBack(false)
            }
        }, "", current.toString()).show()
    }

    /** Checks one mode radio, unchecks the others and turns the switch on. */
    private fun selectMode(id: Int) {
        // Only the radio whose id matches stays checked; the other two are unchecked.
        for (rb in arrayOf(R.id.rbRemindMeOnceAt, R.id.rbRemindMeEvery, R.id.rbRemindMeRTimes)) {
            requireView().findViewById<RadioButton>(rb).isChecked = rb == id
        }
        requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = true
        // Saving arms the chosen mode and cancels the other two.
        setReminderAndGoBack(false)
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.ivBack -> setReminderAndGoBack(true)
                // A Switch has already toggled when onClick runs, so isChecked below is the new
                // state; turning it off leaves the radios as they are.
                R.id.sActivateReminder -> {
                    // Turning on without a mode defaults to N times a day.
                    if (requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked &&
                            !requireView().findViewById<RadioButton>(R.id.rbRemindMeOnceAt).isChecked &&
                            !requireView().findViewById<RadioButton>(R.id.rbRemindMeEvery).isChecked) {
                        requireView().findViewById<RadioButton>(R.id.rbRemindMeRTimes).isChecked = true
                    }
                    setReminderAndGoBack(false)
                }
                // v is non-null here because its id matched.
                R.id.rbRemindMeOnceAt, R.id.rbRemindMeEvery, R.id.rbRemindMeRTimes -> selectMode(v!!.id)
                // The start, end and once times each open a picker that writes its own field,
                // refreshes the labels and saves.
                R.id.tvStartTime -> pickTime(userReminder.waterStartRT) { userReminder.waterStartRT = it }
                R.id.tvEndTime -> pickTime(userReminder.waterEndRT) { userReminder.waterEndRT = it }
                R.id.tvRemindMeOnceAt -> pickTime(userReminder.waterReminderOnce) { userReminder.waterReminderOnce = it }
                // Intervals come only from this list of minutes; the count below ranges from 1 to
                // 12.
                R.id.tvRemindMeEvery -> selectNumber("Remind me every (minutes)", listOf(15, 30, 45, 60, 90, 120),
                        userReminder.waterRemindMeInEveryMins) { userReminder.waterRemindMeInEveryMins = it }
                R.id.tvRemindMeRTimes -> selectNumber("Remind me times a day", (1..12).toList(),
                        userReminder.waterRemindMeRTimes) { userReminder.waterRemindMeRTimes = it }
            }
        } catch (e: Exception) {
            // Any failure, such as a missing view, is only logged.
            e.printStackTrace()
        }
    }

    /**
     * Saves the settings to the session user, arms the chosen mode and cancels the others.
     * isBack true also leaves the screen.
     */
    private fun setReminderAndGoBack(isBack: Boolean) {
        try {
            // All five flags are read from the views, so the screen, not the loaded DTO, decides
            // what is saved.
            val isOn = requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked
            userReminder.isWaterReminderOn = isOn
            userReminder.isRemindMeOnceAtROn = requireView().findViewById<RadioButton>(R.id.rbRemindMeOnceAt).isChecked
            userReminder.isRemindMeEveryROn = requireView().findViewById<RadioButton>(R.id.rbRemindMeEvery).isChecked
            userReminder.isRemindMeRTimes = requireView().findViewById<RadioButton>(R.id.rbRemindMeRTimes).isChecked
            // N alarms from start to end: the first at the start time, then one every waterInterval minutes.
            val spanInMin = ((userReminder.waterEndRT - userReminder.waterStartRT) / 60000).toInt()
            // A count of 1 divides by 1, so the interval is the whole span; an end before the
            // start clamps the span to 0, so the interval is 0. The interval is recomputed on
            // every save, whatever the mode.
            userReminder.waterInterval = Math.max(spanInMin, 0) / Math.max(userReminder.waterRemindMeRTimes - 1, 1)

            // The alarms read the settings from the session, so it is written first.
            val userDTO = appSession!!.user!!
            userDTO.reminderDTO = userReminder
            appSession!!.user = userDTO

            // One intent with an empty bundle is reused for every cancel below.
            val cancelIntent = Intent(requireActivity(), MyBroadcastReceiver::class.java)
            cancelIntent.putExtras(Bundle())
            // mapOf keeps insertion order, so the codes are handled as 10110, 10108 and 10109.
            // Each is armed only when the switch is on and its radio is checked, and is cancelled
            // otherwise, so turning the switch off cancels all three.
            val modes = mapOf(10110 to userReminder.isRemindMeOnceAtROn, 10108 to userReminder.isRemindMeEveryROn,
                    10109 to userReminder.isRemindMeRTimes)
            for ((requestCode, isMode) in modes) {
                if (isOn && isMode) {
                    startReminder(requestCode)
                } else {
                    setReminder!!.cancelAlert(cancelIntent, requestCode)
                }
            }

            // The listener is cleared first, so this fragment no longer receives the back press it
            // triggers.
            if (isBack) {
                (requireActivity() as MainActivity).setOnBackPressedListener(null)
                requireActivity().onBackPressed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startReminder(requestCode: Int) {
        // A new bundle per call gives each request code extras with its own code.
        bundle = Bundle()
        val intent = Intent(requireActivity(), MyBroadcastReceiver::class.java)
        bundle!!.putString("reminder_title", "Water")
        bundle!!.putString("reminder_content", getString(R.string.water_reminder_content))
        bundle!!.putInt("reminder_request_code", requestCode)
        intent.putExtras(bundle!!)
        val reminder = setReminder!!
        // The once-a-day mode skips the database cycle and is armed straight away at
        // waterReminderOnce.
        if (requestCode == 10110) {
            reminder.startWaterAlert(intent, userReminder.waterReminderOnce, requestCode)
            return
        }
        // A new setting starts the day's cycle again: row 1 goes back to index 0, so the next
        // alarm is the one at the start time.
        val db = BaseDB.getInstance(requireActivity())
        // The count is read now, before the asynchronous write, so the row stores the value from
        // this save.
        val times = userReminder.waterRemindMeRTimes
        // The insert runs on an io thread, and its returned Long only signals completion. onNext
        // then arms the alarm at waterStartRT, also on an io thread. If the write throws, onError
        // logs it and no alarm is armed.
        Observable.create(ObservableOnSubscribe<Long> {
            it.onNext(db!!.reminderDAO().addDBReminderValues(DBReminderValues(1, 0, times)))
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeBy(
                        onNext = { reminder.startWaterAlert(intent, userReminder.waterStartRT, requestCode) },
                        onError = { it.printStackTrace() }
                )
    }

    override fun onBackPressed() {
        // The back key saves and leaves, the same as the back arrow.
        setReminderAndGoBack(true)
    }

    override fun onDestroy() {
        try {
            // Reports RESULT_OK with an empty Intent only when a target fragment and a non-zero
            // request code were both set.
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
