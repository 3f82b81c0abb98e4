/*
 * Routes an action string from a notification or service to a preference update or to
 * NotificationUtils.clearAllNotifications. The string is matched against fixed literals, and a
 * string that matches none of them does nothing.
 */
package com.normetix.Reminder.sync

import android.content.Context

import com.normetix.Reminder.NotificationUtils
import com.normetix.Reminder.PreferenceUtilities

class ReminderTasks {

    companion object {

        const val ACTION_CHARGING_REMINDER = "charging-food_reminder"

        const val ACTION_DISMISS_NOTIFICATION = "dismiss-notification"

        const val ACTION_INCREMENT_WATER_COUNT = "increment-water-count"

        /**
         * Branches are tested in order by string equality. The dismiss and charging literals equal
         * ACTION_DISMISS_NOTIFICATION and ACTION_CHARGING_REMINDER, but
         * ACTION_INCREMENT_WATER_COUNT's value matches no branch.
         */
        fun executeTask(context: Context, action: String) {
            if (action == "add_water_action") {
                incrementWaterCount(context)
            } else if (action == "ignore_water_action") {
                NotificationUtils.clearAllNotifications(context)
            } else if (action == "add_food_action") {
                incrementWaterCount(context)
            } else if (action == "ignore_food_action") {
                NotificationUtils.clearAllNotifications(context)
            } else if (action == "ignore_weight_action") {
                NotificationUtils.clearAllNotifications(context)
            } else if (action == "dismiss-notification") {
                NotificationUtils.clearAllNotifications(context)
            } else if (action == "charging-food_reminder") {
                issueChargingReminder(context)
            }
        }

        /**
         * The count is stored before notifications are cleared, so the prompt goes away only after
         * the increment has been written.
         */
        private fun incrementWaterCount(context: Context) {
            PreferenceUtilities.incrementWaterCount(context)
            NotificationUtils.clearAllNotifications(context)
        }

        private fun issueChargingReminder(context: Context) {
        }

    }
}
