package com.normetix.Reminder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.normetix.MainActivity
import com.normetix.R

object NotificationUtils {
    /**
     * This method will make use of NotificationCompat.BigTextStyle to create a notification
     *
     * @param context        Context used to create the notification and build upon the
     *                       NotificationCompat.Builder
     * @param title          Used for the notification title
     * @param subTitle       Used for the notification sub text
     * @param content        Used for BigTextStyle notification body
     * @param channelId      Id of the notification channel
     * @param smallIcon      Not used; the small icon is always R.drawable.ic_notification
     */
    fun remindUserBecauseCharging(
            context: Context,
            title: String = "",
            subTitle: String = "",
            content: String = "",
            channelId: String,
            doAction: NotificationCompat.Action,
            ignoreAction: NotificationCompat.Action,
            notificationId: Int,
            pendingActionId: Int,
            largeIcon: Bitmap,
            smallIcon: Int
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from Android 8.0 (API 26). Creating a channel whose id
        // already exists does not change its importance, so this can run on every call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            // The channel name is what the user sees in the system notification settings.
            val channel = NotificationChannel(channelId, context.getString(R.string.main_notification_channel_name), importance)

            // Add the channel
            notificationManager.createNotificationChannel(channel)
        }

        // From Android 8.0 the builder's channelId must match the channel created above, or the
        // notification is not shown.
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIcon)
                .setSubText(subTitle)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setContentIntent(contentIntent(context, pendingActionId, notificationId))
                .addAction(ignoreAction)
                .addAction(doAction)
                .setAutoCancel(true)

        /*
         * Before Android 8.0 Oreo the priority is set on the notification itself instead of the
         * channel. Then the notification is displayed with the NotificationManager.
         */
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH
        // Posting again with the same notificationId replaces the existing notification rather
        // than adding another.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    /**
     * Creates the PendingIntent that opens MainActivity when the notification is clicked
     *
     * @param context           Context used to create the PendingIntent for the content Intent
     * @param pendingActionId   This ID used for the PendingIntent that will be triggered when the
     *                          notification is clicked
     * @param requestCode       Notification id passed to MainActivity as "reminder_request_code"
     */
    private fun contentIntent(context: Context, pendingActionId: Int, requestCode: Int): PendingIntent {
        // The reminder flag and the notification id travel as extras, so the opened activity can
        // tell it was launched from this notification.
        val startActivityIntent = Intent(context, MainActivity::class.java)
        val bundle=Bundle()
        bundle.putBoolean("is_reminder",true)
        bundle.putInt("reminder_request_code",requestCode)
        startActivityIntent.putExtras(bundle)
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per pendingActionId and overwrites its
        // extras with the latest ones. Different pendingActionIds keep separate intents.
        return PendingIntent.getActivity(
                context, pendingActionId,
                startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * This method is used to clear all the notifications.
     *
     * @param context Context used to clear the notifications
     */
    fun clearAllNotifications(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This removes every notification this app has posted, not only reminders.
        notificationManager.cancelAll()
    }

    fun clearAllNotificationsById(context: Context,notificationId:Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only the notification posted with this id is removed.
        notificationManager.cancel(notificationId)
    }


    private fun largeIcon(context: Context): Bitmap {
        val res = context.resources
        return BitmapFactory.decodeResource(res, R.drawable.country_in)
    }
}
