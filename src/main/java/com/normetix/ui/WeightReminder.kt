/*
 * A settings screen for the weight-logging reminder. The user can switch it on or off, choose
 * weekly or monthly, and pick a weekday or a day number. onViewCreated first fetches the
 * AppSession, Utilities and SetReminder singletons, then wires the controls and loads saved
 * settings. Every control change goes through setReminderAndGoBack, which schedules or cancels
 * alarms whose intents target MyBroadcastReceiver. It then writes the shared userReminder back
 * into the session user. The back arrow and the system back both save and leave, because the
 * fragment registers itself with MainActivity as the back-press listener.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView

import com.normetix.BaseFragment
import com.normetix.Dialog.DialogConfirm
import com.normetix.Dialog.DialogSelect
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.Reminder.AlarmManager.MyBroadcastReceiver
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.dto.ReminderDTO
import com.normetix.util.AppSession
import com.normetix.util.OnBackPressedListener
import com.normetix.util.Utilities

import java.util.ArrayList
import java.util.Calendar

/**
 * Implements OnBackPressedListener so that MainActivity can hand back presses to this fragment
 * once initHeader has registered it.
 */
class WeightReminder : BaseFragment(), View.OnClickListener, OnBackPressedListener {
    /**
     * Stays null until onViewCreated runs, and every later use asserts non-null, so the click
     * handlers depend on the view having been created.
     */
    private var setReminder: SetReminder? = null
    /**
     * Starts as a fresh DTO and is replaced by the stored one in setData; the dialog callbacks
     * mutate it, and setReminderAndGoBack writes it back to the session user.
     */
    private var userReminder = ReminderDTO()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bundle is a BaseFragment field; it is set from arguments here and in onViewCreated, and
        // is later overwritten with a new Bundle when alarms are built.
        bundle = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.weight_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These three must be assigned before initView, because initView and setData dereference
        // appSession with !!.
        appSession = AppSession.getInstance(requireActivity())
        utilities = Utilities.getInstance(requireActivity())
        setReminder = SetReminder.getInstance(requireActivity())
        initHeader()
        initView()
        bundle = arguments
        checkBatteryOptimization()
    }
    private fun checkBatteryOptimization() {
        try {
            // The flag is set after either answer, so the prompt shows at most once while the
            // stored flag stays true; it is also skipped when the app is already exempt.
            if (!appSession!!.getBatteryOptimizeDialog) {
                // isIgnoringBatteryOptimizations needs API 23 (M), so older devices skip the
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val powerManager =
                        requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                    if (!powerManager.isIgnoringBatteryOptimizations(requireContext().packageName)) {

                        DialogConfirm(requireActivity(), resources.getString(R.string.battery_msg), object: DialogConfirm.OnDialogConfirmListener {
                            override fun onYes() {
                                appSession!!.getBatteryOptimizeDialog = true
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    val intent = Intent()
                                    intent.action =
                                        Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                                    // Opens the system battery-optimization settings list; it does
                                    // not request an exemption for this package directly.
                                    startActivity(intent)
                                }
                            }

                            override fun onNo() {
                                appSession!!.getBatteryOptimizeDialog = true
                            }

                        }, "Yes").show()


                    }
                }
            }
        } catch (e: Exception) {
            // Any failure here, such as a null session, is only logged and the screen carries on
            // without the prompt.
            e.printStackTrace()
        }
    }
    private fun initHeader() {
        if (activity == null) {
            return
        }
        (requireActivity() as MainActivity).run {
            setHeaderVisibility(View.GONE)
            setTabVisibility(View.GONE)
            setTitleHeader("")
            // From here on, back presses reach this fragment's onBackPressed, which saves before
            // leaving.
            setOnBackPressedListener(this@WeightReminder)
        }
    }

    private fun initView() {
        requireView().findViewById<Switch>(R.id.sActivateReminder).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRemindMeInWeek).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRemindMeInMonth).setOnClickListener(this)
        // A click on the weekly option forces the switch on when the option ends up checked,
        // clears the monthly option so only one frequency stays selected, and saves without
        // leaving.
        requireView().findViewById<RadioButton>(R.id.rbOnceInWeek).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (requireView().findViewById<RadioButton>(R.id.rbOnceInWeek).isChecked) {
                    requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = true
                }
                requireView().findViewById<RadioButton>(R.id.rbOnceInMonth).isChecked = false
                setReminderAndGoBack(false)
            }

        })
        requireView().findViewById<RadioButton>(R.id.rbOnceInMonth).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (requireView().findViewById<RadioButton>(R.id.rbOnceInMonth).isChecked) {
                    requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = true
                }
                requireView().findViewById<RadioButton>(R.id.rbOnceInWeek).isChecked = false
                setReminderAndGoBack(false)
            }

        })
        // Saved settings load only when the stored user has a non-empty token; otherwise the
        // controls keep their layout defaults and userReminder stays a fresh DTO.
        if (appSession!!.user!!.token.isNotEmpty()) {
            setData()
        }
    }

    /**
     * Reads the current controls. If the weekly option and the switch are on, it schedules request
     * code 10111; if the weekly option is off, it cancels 10111. The monthly option does the same
     * with 10112. It then copies the control state into userReminder and stores it on the session
     * user. isBack adds leaving the screen.
     */
    private fun setReminderAndGoBack(isBack: Boolean) {
        try {
            bundle = Bundle()
            val intent = Intent(requireActivity(), MyBroadcastReceiver::class.java)
            intent.putExtras(bundle!!)
            // One Calendar instance is shared by the weekly and monthly branches below.
            val currentTime = Calendar.getInstance()
            if (requireView().findViewById<RadioButton>(R.id.rbOnceInWeek).isChecked) {
                if (requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked) {
                    // Calendar.DAY_OF_WEEK value, Sunday and unknown names map to 1
                    userReminder.weightReminderOnceInWeekIndex = when {
                        userReminder.weightReminderOnceInWeek.equals("Monday") -> {
                            2
                        }
                        userReminder.weightReminderOnceInWeek.equals("Tuesday") -> {
                            3
                        }
                        userReminder.weightReminderOnceInWeek.equals("Wednesday") -> {
                            4
                        }
                        userReminder.weightReminderOnceInWeek.equals("Thursday") -> {
                            5
                        }
                        userReminder.weightReminderOnceInWeek.equals("Friday") -> {
                            6
                        }
                        userReminder.weightReminderOnceInWeek.equals("Saturday") -> {
                            7
                        }
                        else -> {
                            1
                        }
                    }
                    // Calendar keeps the time of day and moves the date within the current week.
                    // For example, with "Thursday" stored, the index is 5 and the date becomes
                    // this week's Thursday, which can be earlier than now.
                    currentTime.set(Calendar.DAY_OF_WEEK, userReminder.weightReminderOnceInWeekIndex)
                    val timeInMillisWeek = currentTime.timeInMillis

                    startReminder(
                        timeInMillisWeek,
                        "Weight",
                        getString(R.string.weight_reminder_content),
                        10111
                    )
                }
            } else {
                // The cancel intent carries only an empty bundle; request code 10111 identifies
                // the weekly alarm.
                setReminder!!.cancelAlert(intent, 10111)
            }
            userReminder.isRemindMeEveryOnceInMonthWeight =
                requireView().findViewById<RadioButton>(R.id.rbOnceInMonth).isChecked
            if (requireView().findViewById<RadioButton>(R.id.rbOnceInMonth).isChecked) {
                if (requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked) {
                    // Uses currentTime as it stands at this point in the method.
                    val timeInMillis = currentTime.timeInMillis
                    startReminder(
                        timeInMillis,
                        "Weight",
                        getString(R.string.weight_reminder_content),
                        10112
                    )
                }
            } else {
                setReminder!!.cancelAlert(intent, 10112)
            }
            userReminder.isRemindMeEveryOnceInWeekWeight =
                requireView().findViewById<RadioButton>(R.id.rbOnceInMonth).isChecked
            // These assignments run last, so the stored flags end up as the switch state and each
            // radio button's own checked state.
            userReminder.isWeightReminderOn =
                requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked
            userReminder.isRemindMeEveryOnceInMonthWeight =
                requireView().findViewById<RadioButton>(R.id.rbOnceInMonth).isChecked
            userReminder.isRemindMeEveryOnceInWeekWeight =
                requireView().findViewById<RadioButton>(R.id.rbOnceInWeek).isChecked
            // The user is assumed non-null; it is assigned back through the session's user
            // property so that its setter receives the updated DTO.
            val userDTO = appSession!!.user!!
            userDTO.reminderDTO = userReminder
            appSession!!.user = userDTO
            // Clears the listener before the activity's back handling runs, then triggers the back
            // press.
            if (isBack) {
                (requireActivity() as MainActivity).setOnBackPressedListener(null)
                requireActivity().onBackPressed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Packs title, content and request code into extras for MyBroadcastReceiver and passes the
     * intent, time and code to startWeightLogAlert. On any exception it only logs, and no alarm is
     * set.
     */
    private fun startReminder(time: Long, title: String, content: String, requestCode: Int) {
        try {
            bundle = Bundle()
            val intent = Intent(requireActivity(), MyBroadcastReceiver::class.java)
            bundle!!.putString("reminder_title", title)
            bundle!!.putString("reminder_content", content)
            bundle!!.putInt("reminder_request_code", requestCode)
            intent.putExtras(bundle!!)
            setReminder!!.startWeightLogAlert(intent, time, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        try {
            // Each branch compares the clicked view against a fresh lookup by id; a view that
            // matches none is ignored.
            if (v == requireView().findViewById<ImageView>(R.id.ivBack)) {
                setReminderAndGoBack(true)
            } else if (v == requireView().findViewById<TextView>(R.id.tvRemindMeInMonth)) {
                val data = ArrayList<String>()
                // Offers day numbers "1" to "30" as strings; the chosen one is parsed back with
                // toInt in the callback.
                for (i in 1..30) {
                    data.add(i.toString())
                }
                DialogSelect(requireActivity(),"Select day", data, object:
                    DialogSelect.OnDialogConfirmListener {
                    override fun onYes(date: String?) {
                        userReminder.weightReminderOnceInMonth = date!!.toInt()
                        requireView().findViewById<TextView>(R.id.tvRemindMeInMonth).text = date
                        setReminderAndGoBack(false)
                    }

                }, "", requireView().findViewById<TextView>(R.id.tvRemindMeInMonth).text.toString()).show()
            } else if (v == requireView().findViewById<TextView>(R.id.tvRemindMeInWeek)) {
                val data = ArrayList<String>()
                // These names match the strings in the weekday mapping, so "Sunday" falls through
                // to the else branch and gets 1.
                data.add("Sunday")
                data.add("Monday")
                data.add("Tuesday")
                data.add("Wednesday")
                data.add("Thursday")
                data.add("Friday")
                data.add("Saturday")
                DialogSelect(requireActivity(),"Select day", data, object : DialogSelect.OnDialogConfirmListener {
                    override fun onYes(date: String?) {
                        userReminder.weightReminderOnceInWeek = date!!
                        requireView().findViewById<TextView>(R.id.tvRemindMeInWeek).text = date
                        setReminderAndGoBack(false)
                    }

                }, "", requireView().findViewById<TextView>(R.id.tvRemindMeInWeek).text.toString()).show()
            } else if (v == requireView().findViewById<Switch>(R.id.sActivateReminder)) {
                // By the time the listener runs, the switch has already toggled, so isChecked is
                // the new state. Turning it on defaults to weekly. Turning it off clears both
                // options, so the save that follows cancels both 10111 and 10112.
                if (requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked) {
                    requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.rbOnceInWeek).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.rbOnceInMonth).isChecked = false
                } else {
                    requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.rbOnceInMonth).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.rbOnceInWeek).isChecked = false
                }
                setReminderAndGoBack(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setData() {
        try {
            // Replaces the whole working DTO with the stored one before the controls are filled
            // from it.
            userReminder = appSession!!.user!!.reminderDTO
            requireView().findViewById<Switch>(R.id.sActivateReminder).isChecked =
                userReminder.isWeightReminderOn
            requireView().findViewById<TextView>(R.id.tvRemindMeInMonth).text =
                userReminder.weightReminderOnceInMonth.toString()
            requireView().findViewById<TextView>(R.id.tvRemindMeInWeek).text =
                userReminder.weightReminderOnceInWeek
            // The options are only ever set to true here; a false flag leaves the layout default
            // in place.
            if (userReminder.isRemindMeEveryOnceInMonthWeight) {
                requireView().findViewById<RadioButton>(R.id.rbOnceInMonth).isChecked =
                    userReminder.isRemindMeEveryOnceInMonthWeight
            }
            if (userReminder.isRemindMeEveryOnceInWeekWeight) {
                requireView().findViewById<RadioButton>(R.id.rbOnceInWeek).isChecked =
                    userReminder.isRemindMeEveryOnceInWeekWeight
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // The system back path saves the same way as the back arrow does.
        setReminderAndGoBack(true)
    }

    override fun onDestroy() {
        try {
            // Reports RESULT_OK with an empty intent to the target fragment, but only when one was
            // set with a non-zero request code.
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
