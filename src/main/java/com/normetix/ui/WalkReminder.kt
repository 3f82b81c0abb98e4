/*
 * Lets the user turn a daily walk reminder on or off and pick its time, and saves each change at
 * once. onViewCreated fetches the session, utilities and SetReminder singletons, hides the main
 * header and tabs, and registers the fragment as the activity's back-press listener. initView then
 * loads the stored settings into the switch and time label. Every click on the back arrow, the
 * switch or a picked time goes through setReminderAndGoBack, which reads the switch, writes the
 * settings back to the session user and arms or cancels the alarm through SetReminder. On destroy,
 * a target fragment, if one is set, receives RESULT_OK.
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
import android.widget.Switch
import android.widget.TextView

import com.normetix.BaseFragment
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.Reminder.AlarmManager.MyBroadcastReceiver
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.dto.ReminderDTO
import com.normetix.util.AppSession
import com.normetix.util.OnBackPressedListener
import com.normetix.util.Utilities

import java.util.Calendar
import java.util.Date
import kotlin.random.Random

/**
 * Daily walk reminder (request code 10113) at one time of day; the notification text is a
 * walking tip. The settings live in the session user's reminderDTO.
 */
class WalkReminder : BaseFragment(), View.OnClickListener, OnBackPressedListener {
    /**
     * Set in onViewCreated; the !! uses in setReminderAndGoBack depend on that having run first.
     */
    private var setReminder: SetReminder? = null
    /**
     * Replaced by the session user's reminderDTO in initView when the user has a token; otherwise
     * it stays a fresh ReminderDTO.
     */
    private var userReminder = ReminderDTO()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments go into the shared bundle field, which setReminderAndGoBack later
        // overwrites with the alarm extras.
        bundle = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.walk_reminder, container, false)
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
            // clears it again before leaving.
            setOnBackPressedListener(this@WalkReminder)
        }
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<Switch>(R.id.sActivateReminder).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRemindMeOnceAt).setOnClickListener(this)
        // Stored settings are loaded only for a user with a non-empty token; otherwise the views
        // keep their layout values.
        if (appSession!!.user!!.token.isNotEmpty()) {
            userReminder = appSession!!.user!!.reminderDTO
            // No time set yet: today at 18:00.
            if (userReminder.walkReminderOnce == 0L) {
                val calendar = Calendar.getInstance()
                calendar[Calendar.HOUR_OF_DAY] = 18
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                userReminder.walkReminderOnce = calendar.timeInMillis
            }
            requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = userReminder.isWalkReminderOn
            // hh:mm a is a 12-hour format with an AM/PM marker, so the default 18:00 shows as
            // 06:00 PM.
            requireView().findViewById<TextView>(R.id.tvRemindMeOnceAt).text =
                DateFormat.format("hh:mm a", Date(userReminder.walkReminderOnce)).toString()
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                // The back arrow saves in the same way as the back key and then leaves the screen.
                R.id.ivBack -> setReminderAndGoBack(true)
                // A Switch has already toggled when onClick runs, so setReminderAndGoBack reads
                // the new on/off state.
                R.id.sActivateReminder -> setReminderAndGoBack(false)
                R.id.tvRemindMeOnceAt -> {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = userReminder.walkReminderOnce
                    // The dialog opens on the stored hour and minute in 12-hour mode (the last
                    // argument is false).
                    TimePickerDialog(requireActivity(), { _, hourOfDay, minute ->
                        val picked = Calendar.getInstance()
                        // The picked hour and minute are placed on today's date, whatever date the
                        // stored time had.
                        picked[Calendar.HOUR_OF_DAY] = hourOfDay
                        picked[Calendar.MINUTE] = minute
                        picked[Calendar.SECOND] = 0
                        userReminder.walkReminderOnce = picked.timeInMillis
                        requireView().findViewById<TextView>(R.id.tvRemindMeOnceAt).text =
                            DateFormat.format("hh:mm a", Date(picked.timeInMillis)).toString()
                        // Picking a time turns the reminder on.
                        requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = true
                        setReminderAndGoBack(false)
                    }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], false).show()
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a missing view, is only logged.
            e.printStackTrace()
        }
    }

    /**
     * Saves the setting to the session user and arms or cancels 10113. isBack true also leaves
     * the screen.
     */
    private fun setReminderAndGoBack(isBack: Boolean) {
        try {
            // On/off comes from the switch; the time is already held in userReminder.
            userReminder.isWalkReminderOn = requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked
            val userDTO = appSession!!.user!!
            userDTO.reminderDTO = userReminder
            // Reassigns the user to appSession so the session holds the updated reminderDTO.
            appSession!!.user = userDTO

            // A new bundle replaces the arguments kept in onCreate.
            bundle = Bundle()
            val intent = Intent(requireActivity(), MyBroadcastReceiver::class.java)
            if (userReminder.isWalkReminderOn) {
                // A tip is drawn at random from walkingTips on each save while the reminder is on;
                // with 5 tips, the index is 0 to 4.
                val tips = resources.getStringArray(R.array.walkingTips)
                bundle!!.putString("reminder_title", "Walk")
                bundle!!.putString("reminder_content", tips[Random.nextInt(tips.size)])
                bundle!!.putInt("reminder_request_code", 10113)
                intent.putExtras(bundle!!)
                // The alarm is armed at walkReminderOnce under 10113, the same code the cancel
                // branch passes.
                setReminder!!.startWalkAlert(intent, userReminder.walkReminderOnce, 10113)
            } else {
                intent.putExtras(bundle!!)
                // When the reminder is off, 10113 is cancelled with an intent that carries only an
                // empty bundle.
                setReminder!!.cancelAlert(intent, 10113)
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

    override fun onBackPressed() {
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
