package com.normetix.ui

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.normetix.AppDriver
import com.normetix.DB.BaseDB
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.Reminder.AlarmManager.MyBroadcastReceiver
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.Reminder.sync.WaterReminderIntentService
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import org.junit.After
import org.junit.Assert.assertEquals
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

    private fun alarmFor(code: Int) = alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).requestCode == code }

    @Test
    fun breakfastSetOnFoodReminderIsSavedAndArmedAtThatTime() {
        AppDriver.signIn("remind@example.com")
        val main = AppDriver.launch(MainActivity::class.java).get()
        main.findViewById<NavigationView>(R.id.navigationSide).menu.performIdentifierAction(R.id.action_reminder, 0)
        AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("AddReminder")?.view != null }
        main.supportFragmentManager.findFragmentByTag("AddReminder")!!.requireView().findViewById<android.view.View>(R.id.llFoodReminder).performClick()
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("FoodReminder")?.view != null })
        val screen = main.supportFragmentManager.findFragmentByTag("FoodReminder")!!.requireView()

        screen.findViewById<TextView>(R.id.tvBreakfast).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(7, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screen.findViewById<CheckBox>(R.id.cbBreakfast).performClick()
        AppDriver.waitFor(500) { false }

        assertEquals("07:30 AM", screen.findViewById<TextView>(R.id.tvBreakfast).text.toString())
        AppDriver.reset()
        val saved = AppSession.getInstance(AppDriver.context).user!!.reminderDTO
        assertTrue(saved.isBreakFastROn && saved.isMealReminderOn)
        val alarm = alarmFor(10102)!!
        assertEquals(10102, shadowOf(alarm.operation).savedIntent.getIntExtra("reminder_request_code", 0))
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(7, at[Calendar.HOUR_OF_DAY]); assertEquals(30, at[Calendar.MINUTE])
        val now = System.currentTimeMillis()
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 86_400_000L)
        assertEquals(saved.breakFastRT % 60_000L, alarm.triggerAtTime % 60_000L)
    }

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

        val posted = notifications.getNotification(11131)!!
        assertEquals("Breakfast", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("food_reminder_notification_channel", posted.channelId)
        assertEquals("Track Breakfast", posted.actions[1].title.toString())
        val next = alarmFor(10102)!!
        assertTrue(next.triggerAtTime >= now + 86_400_000L && next.triggerAtTime <= System.currentTimeMillis() + 86_400_000L)
    }

    @Test
    fun breakfastAlarmDeliveredTooLatePostsNothingAndArmsNothing() {
        AppDriver.context.sendBroadcast(breakfastAt("late@example.com", System.currentTimeMillis() - 10 * 60_000L))
        AppDriver.waitFor(1000) { false }
        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(alarmFor(10102) == null)
    }

    @Test
    fun waterNotificationActionAddsAGlassForToday() {
        val user = AppDriver.signIn("water@example.com")
        val dao = { AppDriver.io { BaseDB.getInstance(AppDriver.context)!!.userWaterDAO().getWaterByDate(Utilities.getDateByFormat(), user.id.toString()) as Any? } }
        assertTrue(dao() == null)

        Robolectric.buildIntentService(WaterReminderIntentService::class.java, Intent().setAction("add_water_action")).handleIntent()
        assertTrue(AppDriver.waitFor { (dao() as? com.normetix.DB.Entity.DBUserWater)?.totalGlass == 1 })
        Robolectric.buildIntentService(WaterReminderIntentService::class.java, Intent().setAction("add_water_action")).handleIntent()
        assertTrue(AppDriver.waitFor { (dao() as? com.normetix.DB.Entity.DBUserWater)?.totalGlass == 2 })
    }
}
