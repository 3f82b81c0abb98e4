/*
 * Runs on IntentService's worker thread and passes each received intent's action to
 * ReminderTasks.executeTask, with the service as the context.
 */
package com.normetix.Reminder.sync

import android.app.IntentService
import android.content.Intent
import android.util.Log

class WaterReminderIntentService : IntentService("WaterReminderIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        val action = intent!!.action
        Log.e(javaClass.getName(), "on reminder Action intent service")
        ReminderTasks.executeTask(this, action)
    }
}
