/*
 * Drives the reminder flow end to end under Robolectric. Reminders are set on MainActivity's
 * reminder screens and then checked in the saved session and in the shadow AlarmManager.
 * Broadcasts sent straight to MyBroadcastReceiver play the part of alarms going off, and are
 * checked by the notifications they post and the alarm they arm next. Alarms are found by the
 * request code of their PendingIntent and notifications by their id, so each test pairs a code
 * such as 10102 with a notification id such as 11131. Notification actions are followed by taking
 * the Intent out of their PendingIntent and then launching it or handing it to
 * WaterReminderIntentService.
 */
package com.normetix.ui

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import com.normetix.Dialog.DialogSelect
import com.shawnlin.numberpicker.NumberPicker
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.normetix.AppDriver
import com.normetix.DB.BaseDB
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.WaterTakenActivity
import com.normetix.Reminder.AlarmManager.MyBroadcastReceiver
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.Reminder.sync.WaterReminderIntentService
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Reminders: set on FoodReminder, fired by MyBroadcastReceiver, answered from the notification. */
@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    /**
     * A getter, not a stored value: the shadow is looked up again on every read from whatever
     * AppDriver.context is at that moment, so reads after AppDriver.reset() go through the current
     * context.
     */
    private val alarms get() = shadowOf(AppDriver.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(AppDriver.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        AppDriver.reset()
        // SetReminder keeps the first context it is given, as in one process.
        SetReminder.instance = null
    }

    @After
    fun tearDown() = AppDriver.reset()

    /**
     * Gives the first scheduled alarm whose PendingIntent carries request code [code], or null
     * when none does; tests use the null case to check that an alarm such as 10112 was not armed.
     */
    private fun alarmFor(code: Int) = alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).requestCode == code }

    @Test
    fun breakfastSetOnFoodReminderIsSavedAndArmedAtThatTime() {
        AppDriver.signIn("remind@example.com")
        val main = AppDriver.launch(MainActivity::class.java).get()
        // Opens Reminders through the side menu's item, as a tap on it would, which brings up the
        // AddReminder fragment.
        main.findViewById<NavigationView>(R.id.navigationSide).menu.performIdentifierAction(R.id.action_reminder, 0)
        AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("AddReminder")?.view != null }
        main.supportFragmentManager.findFragmentByTag("AddReminder")!!.requireView().findViewById<android.view.View>(R.id.llFoodReminder).performClick()
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("FoodReminder")?.view != null })
        val screen = main.supportFragmentManager.findFragmentByTag("FoodReminder")!!.requireView()

        screen.findViewById<TextView>(R.id.tvBreakfast).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // Sets 07:30 before the positive button confirms it; the label is then expected to read
        // 07:30 AM.
        picker.updateTime(7, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Ticking the box turns breakfast on; the saved flags checked below show that it also
        // turns on the meal reminder.
        screen.findViewById<CheckBox>(R.id.cbBreakfast).performClick()
        // The condition never holds, so this only lets up to 500 ms of pending work run before the
        // checks.
        AppDriver.waitFor(500) { false }

        assertEquals("07:30 AM", screen.findViewById<TextView>(R.id.tvBreakfast).text.toString())
        // The saved session and alarms are checked only after this reset, so what follows must
        // outlast it.
        AppDriver.reset()
        val saved = AppSession.getInstance(AppDriver.context).user!!.reminderDTO
        assertTrue(saved.isBreakFastROn && saved.isMealReminderOn)
        // 10102 is the breakfast request code, and the alarm's Intent must carry it back as
        // reminder_request_code.
        val alarm = alarmFor(10102)!!
        assertEquals(10102, shadowOf(alarm.operation).savedIntent.getIntExtra("reminder_request_code", 0))
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(7, at[Calendar.HOUR_OF_DAY]); assertEquals(30, at[Calendar.MINUTE])
        val now = System.currentTimeMillis()
        // The alarm lies within the next 24 hours: today at 07:30 if that is still ahead,
        // otherwise tomorrow.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 86_400_000L)
        // Seconds and milliseconds follow the saved time: if breakFastRT is 12.345 s past its
        // minute, the trigger must be too.
        assertEquals(saved.breakFastRT % 60_000L, alarm.triggerAtTime % 60_000L)
    }

    /**
     * Signs [email] in with breakfast on at [time], saves that user to the session and builds the
     * broadcast an armed breakfast alarm carries.
     */
    private fun breakfastAt(email: String, time: Long): Intent {
        val user = AppDriver.signIn(email)
        user.reminderDTO.breakFastRT = time
        user.reminderDTO.isBreakFastROn = true
        AppSession.getInstance(AppDriver.context).user = user
        return Intent(AppDriver.context, MyBroadcastReceiver::class.java)
            .putExtra("reminder_title", "Breakfast").putExtra("reminder_content", "Did you take your breakfast?")
            .putExtra("reminder_request_code", 10102)
    }

    @Test
    fun firedBreakfastAlarmPostsTheNotificationAndArmsTheNextDay() {
        val now = System.currentTimeMillis()
        AppDriver.context.sendBroadcast(breakfastAt("fire@example.com", now))
        AppDriver.waitFor(2000) { notifications.allNotifications.isNotEmpty() }

        // Breakfast's notification goes out under id 11131 on the food reminder channel, and its
        // second action is Track Breakfast.
        val posted = notifications.getNotification(11131)!!
        assertEquals("Breakfast", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("food_reminder_notification_channel", posted.channelId)
        assertEquals("Track Breakfast", posted.actions[1].title.toString())
        val next = alarmFor(10102)!!
        // The next alarm is a day after the stored time. The lower bound uses the time before the
        // broadcast and the upper bound the time after it, which allows for the work done in
        // between.
        assertTrue(next.triggerAtTime >= now + 86_400_000L && next.triggerAtTime <= System.currentTimeMillis() + 86_400_000L)
    }

    @Test
    fun breakfastTimeSetLastMonthStillFiresToday() {
        // A stored date a month back still fires today, so only the time of day of breakFastRT
        // counts here.
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.timeInMillis
        AppDriver.context.sendBroadcast(breakfastAt("month@example.com", lastMonth))
        assertTrue(AppDriver.waitFor(2000) { notifications.getNotification(11131) != null })
    }

    @Test
    fun breakfastAlarmDeliveredTooLatePostsNothingAndArmsTheNextDay() {
        // Ten minutes in the past: unlike a broadcast at the exact stored time, this one posts
        // nothing.
        val stored = System.currentTimeMillis() - 10 * 60_000L
        AppDriver.context.sendBroadcast(breakfastAt("late@example.com", stored))
        // Waits the full second, so a late notification would still be seen.
        AppDriver.waitFor(1000) { false }
        assertTrue(notifications.allNotifications.isEmpty())
        // The expected trigger is the stored time plus one calendar day via Calendar.add, which
        // keeps the wall-clock time even on a day that is not 86,400,000 ms long.
        assertEquals(Calendar.getInstance().apply { timeInMillis = stored; add(Calendar.DATE, 1) }.timeInMillis, alarmFor(10102)!!.triggerAtTime)
    }

    /** The alarm [code] goes off: the notification it posts under [id]. */
    private fun fire(code: Int, id: Int): Notification {
        // The same extras an armed alarm carries; only the request code decides which reminder the
        // receiver treats it as.
        AppDriver.context.sendBroadcast(Intent(AppDriver.context, MyBroadcastReceiver::class.java)
            .putExtra("reminder_title", "Reminder").putExtra("reminder_content", "Now").putExtra("reminder_request_code", code))
        assertTrue(AppDriver.waitFor(2000) { notifications.getNotification(id) != null })
        return notifications.getNotification(id)!!
    }

    /**
     * The Intent inside the PendingIntent of the action titled [title]; first throws if the
     * notification has no such action.
     */
    private fun action(posted: Notification, title: String) =
        shadowOf(posted.actions.first { it.title.toString() == title }.actionIntent).savedIntent

    /**
     * Today's totalGlass for the user, read through the DAO inside AppDriver.io; null when no row
     * exists for today.
     */
    private fun glassesToday(userId: Int?) = AppDriver.io {
        BaseDB.getInstance(AppDriver.context)!!.userWaterDAO().getWaterByDate(Utilities.getDateByFormat(), userId.toString())?.totalGlass
    }

    @Test
    fun waterNotificationsPlusOneGlassAddsAGlassForToday() {
        val user = AppDriver.signIn("water@example.com")
        // Fires water alarm 10108, whose notification is 11130, and opens WaterTakenActivity with
        // the Intent of its + 1 Glass action.
        val screen = AppDriver.launch(WaterTakenActivity::class.java, action(fire(10108, 11130), "+ 1 Glass")).get()
        val count = screen.findViewById<TextView>(R.id.tvCount)
        // Opening from the action adds nothing by itself: the count starts at 0, and only the tap
        // below makes it 1, both in the view and in Room.
        assertTrue(AppDriver.waitFor { count.text == "0" })
        screen.findViewById<ImageView>(R.id.ivAddWaterLog).performClick()
        assertTrue(AppDriver.waitFor { count.text == "1" })
        assertEquals(1, glassesToday(user.id))
    }

    @Test
    fun weightNotificationsNoThanksClearsItAndLogsNoGlass() {
        val user = AppDriver.signIn("weight-no@example.com")
        val noThanks = action(fire(10111, 11132), "No, thanks.")
        // The No, thanks. Intent runs straight through the service's handler on this thread, so
        // its effects are done when the call returns.
        Robolectric.buildIntentService(WaterReminderIntentService::class.java, noThanks).handleIntent()
        assertTrue(notifications.allNotifications.isEmpty())
        // With assertFalse, the full 2000 ms must pass without a water row for today appearing.
        assertFalse(AppDriver.waitFor(2000) { glassesToday(user.id) != null })
    }

    /** MainActivity, the side menu's Reminders, then the row [row] of AddReminder: the screen tagged [tag]. */
    private fun openReminder(email: String, row: Int, tag: String): android.view.View {
        AppDriver.signIn(email)
        val main = AppDriver.launch(MainActivity::class.java).get()
        main.findViewById<NavigationView>(R.id.navigationSide).menu.performIdentifierAction(R.id.action_reminder, 0)
        AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("AddReminder")?.view != null }
        main.supportFragmentManager.findFragmentByTag("AddReminder")!!.requireView().findViewById<android.view.View>(row).performClick()
        // Asserted, unlike the wait for AddReminder, because every caller works on the screen
        // returned here.
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag(tag)?.view != null })
        return main.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /**
     * A Calendar in the default time zone set to [time], used for reading the day, hour and minute
     * of a trigger.
     */
    private fun at(time: Long) = Calendar.getInstance().apply { timeInMillis = time }

    @Test
    fun weeklyWeightReminderPickedInTheDialogIsArmedOnThatDayAtNine() {
        val screen = openReminder("weight-remind@example.com", R.id.llWeightReminder, "WeightReminder")
        // Switching the reminder on selects once a week by default, as the next line checks.
        screen.findViewById<Switch>(R.id.sActivateReminder).performClick()
        assertTrue(screen.findViewById<RadioButton>(R.id.rbOnceInWeek).isChecked)

        // Yesterday's weekday: the next one is six days on.
        val day = Calendar.getInstance().apply { add(Calendar.DATE, -1) }[Calendar.DAY_OF_WEEK]
        // Indexed by DAY_OF_WEEK minus one, since Calendar counts Sunday as 1: day 3 gives
        // names[2], Tuesday.
        val names = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
        screen.findViewById<TextView>(R.id.tvRemindMeInWeek).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DialogSelect
        // As a scroll of the wheel does: the value changes and the listener hears it.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(dialog.findViewById<NumberPicker>(R.id.picker), day, true)
        dialog.findViewById<android.view.View>(R.id.tvButton).performClick()
        assertEquals(names[day - 1], screen.findViewById<TextView>(R.id.tvRemindMeInWeek).text.toString())

        AppDriver.reset()
        val saved = AppSession.getInstance(AppDriver.context).user!!.reminderDTO
        // Weekly and monthly exclude each other: choosing the week leaves the month flag off.
        assertTrue(saved.isWeightReminderOn && saved.isRemindMeEveryOnceInWeekWeight && !saved.isRemindMeEveryOnceInMonthWeight)
        assertEquals(names[day - 1], saved.weightReminderOnceInWeek)
        val alarm = alarmFor(10111)!!
        assertEquals(10111, shadowOf(alarm.operation).savedIntent.getIntExtra("reminder_request_code", 0))
        val time = at(alarm.triggerAtTime)
        // Weekly reminders go off at 09:00 on the chosen weekday.
        assertEquals(day, time[Calendar.DAY_OF_WEEK]); assertEquals(9, time[Calendar.HOUR_OF_DAY]); assertEquals(0, time[Calendar.MINUTE])
        // Within seven days; yesterday's weekday lands six days on.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime <= System.currentTimeMillis() + 7 * 86_400_000L)
        // 10112, the code the monthly test arms, stays unarmed here.
        assertTrue(alarmFor(10112) == null)
    }

    @Test
    fun monthlyWeightReminderForADayAlreadyPastIsArmedNextMonth() {
        val screen = openReminder("weight-month@example.com", R.id.llWeightReminder, "WeightReminder")
        // Picking the monthly option switches the reminder on by itself.
        screen.findViewById<RadioButton>(R.id.rbOnceInMonth).performClick()
        assertTrue(screen.findViewById<Switch>(R.id.sActivateReminder).isChecked)

        val today = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
        // Uses the day before today, which this month has already passed; on the 1st it uses 28, a
        // day every month has. Example: on the 15th the dialog gets 14.
        val day = if (today > 1) today - 1 else 28
        screen.findViewById<TextView>(R.id.tvRemindMeInMonth).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DialogSelect
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(dialog.findViewById<NumberPicker>(R.id.picker), day, true)
        dialog.findViewById<android.view.View>(R.id.tvButton).performClick()

        val saved = AppSession.getInstance(AppDriver.context).user!!.reminderDTO
        assertTrue(saved.isWeightReminderOn && saved.isRemindMeEveryOnceInMonthWeight && !saved.isRemindMeEveryOnceInWeekWeight)
        assertEquals(day, saved.weightReminderOnceInMonth)
        val alarm = alarmFor(10112)!!
        val time = at(alarm.triggerAtTime)
        assertEquals(day, time[Calendar.DAY_OF_MONTH]); assertEquals(9, time[Calendar.HOUR_OF_DAY])
        // Within 32 days, which is enough to reach the chosen day of next month even from the end
        // of a 31-day month.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime <= System.currentTimeMillis() + 32 * 86_400_000L)
        assertTrue(alarmFor(10111) == null)
    }

    @Test
    fun waterEveryFewMinutesStartsTheDaysCycleAtTheStartTime() {
        val screen = openReminder("water-remind@example.com", R.id.llWaterReminder, "WaterReminder")
        // Choosing every-few-minutes switches the reminder on by itself.
        screen.findViewById<RadioButton>(R.id.rbRemindMeEvery).performClick()
        assertTrue(screen.findViewById<Switch>(R.id.sActivateReminder).isChecked)

        // The alarm may appear later than the click, so the test waits for water alarm 10108.
        assertTrue(AppDriver.waitFor { alarmFor(10108) != null })
        val db = BaseDB.getInstance(AppDriver.context)!!
        // Row 1 was reset to 0 and the first alarm of the cycle moved it to 1.
        assertTrue(AppDriver.waitFor { AppDriver.io { db.reminderDAO().getWaterIntervalIndex() } == 1 })
        val time = at(alarmFor(10108)!!.triggerAtTime)
        // The cycle's first alarm is at 08:00.
        assertEquals(8, time[Calendar.HOUR_OF_DAY]); assertEquals(0, time[Calendar.MINUTE])
        // The trigger may be up to a minute behind now or up to a day ahead.
        assertTrue(time.timeInMillis > System.currentTimeMillis() - 60_000L && time.timeInMillis <= System.currentTimeMillis() + 86_400_000L)
        // The other water codes, 10109 and 10110, stay unarmed in this mode.
        assertTrue(alarmFor(10109) == null && alarmFor(10110) == null)
        val saved = AppSession.getInstance(AppDriver.context).user!!.reminderDTO
        assertTrue(saved.isWaterReminderOn && saved.isRemindMeEveryROn && !saved.isRemindMeRTimes)
    }

    @Test
    fun waterEveryHourFromEightToTenEndsTheDaysCycleAfterTheTenOClockAlarm() {
        val user = AppDriver.signIn("water-hourly@example.com")
        val day = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 0) }
        user.reminderDTO.waterStartRT = day.timeInMillis
        // The window ends two hours after its 08:00 start, with one alarm every 60 minutes.
        user.reminderDTO.waterEndRT = day.timeInMillis + 2 * 3_600_000L
        user.reminderDTO.waterRemindMeInEveryMins = 60
        AppSession.getInstance(AppDriver.context).user = user
        val db = BaseDB.getInstance(AppDriver.context)!!
        // Alarms at 08:00, 09:00 and 10:00 have gone off (index 3): the next is tomorrow's 08:00.
        AppDriver.io { db.reminderDAO().addDBReminderValues(com.normetix.DB.Entity.DBReminderValues(1, 3, 5)) }
        fire(10108, 11130)
        // The cycle starts over: the index returns to 0 and the alarm is armed for 08:00 again.
        assertTrue(AppDriver.waitFor { AppDriver.io { db.reminderDAO().getWaterIntervalIndex() } == 0 })
        val time = at(alarmFor(10108)!!.triggerAtTime)
        assertEquals(8, time[Calendar.HOUR_OF_DAY]); assertEquals(0, time[Calendar.MINUTE])
    }

    @Test
    fun walkReminderSetOnItsScreenFiresAndArmsTheNextDay() {
        val screen = openReminder("walk-remind@example.com", R.id.llWalkReminder, "WalkReminder")
        // Two minutes ahead, so the picked time is still to come today.
        val soon = Calendar.getInstance().apply { add(Calendar.MINUTE, 2) }
        screen.findViewById<TextView>(R.id.tvRemindMeOnceAt).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(soon[Calendar.HOUR_OF_DAY], soon[Calendar.MINUTE])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(screen.findViewById<Switch>(R.id.sActivateReminder).isChecked)
        assertTrue(AppSession.getInstance(AppDriver.context).user!!.reminderDTO.isWalkReminderOn)
        val first = alarmFor(10113)!!
        // Less than a day minus a minute ahead, so the alarm is armed for today, not tomorrow.
        assertTrue(first.triggerAtTime < System.currentTimeMillis() + 86_400_000L - 60_000L)

        // The alarm goes off: the walk notification, and the same alarm a day later.
        val fired = System.currentTimeMillis()
        // Sends the exact Intent the armed alarm holds, as its going off would.
        AppDriver.context.sendBroadcast(shadowOf(first.operation).savedIntent)
        AppDriver.waitFor(2000) { notifications.getNotification(11134) != null }
        assertEquals("Walk", notifications.getNotification(11134)!!.extras.getString(Notification.EXTRA_TITLE))
        // Matched with any rather than alarmFor, so a 10113 alarm a day after firing, with one
        // second of slack, is found wherever it is listed.
        assertTrue(alarms.scheduledAlarms.any { shadowOf(it.operation).requestCode == 10113 && it.triggerAtTime >= fired + 86_400_000L - 1000L })
    }

    @Test
    fun waterNotificationsEditSettingsOpensTheWaterReminderOverHome() {
        AppDriver.signIn("tap-remind@example.com")
        // Opens MainActivity with action ignore_water_action, is_reminder set and request code
        // 22024.
        val intent = Intent(AppDriver.context, MainActivity::class.java).setAction("ignore_water_action")
            .putExtra("is_reminder", true).putExtra("reminder_request_code", 22024)
        val main = AppDriver.launch(MainActivity::class.java, intent).get()
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("WaterReminder")?.isVisible == true })
        // WaterReminder shows over Home, which stays in the fragment manager beneath it.
        assertTrue(main.supportFragmentManager.findFragmentByTag("Home") != null)
    }
}
