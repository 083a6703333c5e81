/*
 * Builds and posts notifications. createNotification returns an ongoing, high-priority service
 * notification on a channel the caller supplies, such as the id from createNotificationChannel.
 * sendNotification posts a one-off, auto-cancelling message on its own channel and creates that
 * channel first when it is missing. Both attach a broadcast PendingIntent aimed at
 * MyNotificationReciver with the same action but different request codes, so the system keeps the
 * two PendingIntents separate.
 */
package com.raltabex.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.raltabex.R
import com.raltabex.receiver.MyNotificationReciver

private const val NOTIFICATION_CHANNEL_ID = "com.raltabex.channel"

internal class Notifications {

    companion object {
        /**
         * Create a notification channel
         */
        internal fun createNotificationChannel(
            context: Context,
            channelName: String
        ): String {

            // The id is fixed no matter what channelName is passed, so a later call with another
            // name reuses this same channel id.
            val channelId = "my_service"
            // NotificationChannel is built here with no version check, so callers must already be
            // on API 26 or later.
            val channel = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH
            ).let {
                it.lightColor = Color.BLUE
                it.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                it
            }

            val service =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            service.createNotificationChannel(channel)

            // The caller passes this id to createNotification so the notification lands on this
            // channel.
            return channelId
        }

        /**
         * Creates a notification
         */
        internal fun createNotification(
            context: Context,
            subtitle: String,
            title: String,
            channelId: String,
            image: Int
        ): Notification {

            val notificationBuilder = NotificationCompat.Builder(context, channelId)

            val intent = Intent(context,
                MyNotificationReciver::class.java)
                .apply {
                action = "com.drivesmartlibrary.Notification"
            }
            // The request code differs from the one in sendNotification, which keeps the two
            // PendingIntents distinct even though their Intents match. FLAG_IMMUTABLE sets the
            // mutability explicitly, which newer Android versions require.
            val pendingIntent = PendingIntent.getBroadcast(
                context, 234324243, intent, PendingIntent.FLAG_IMMUTABLE
            )

            notificationBuilder.setContentIntent(pendingIntent)

            // setOngoing stops the user from swiping this notification away.
            return notificationBuilder
                .setOngoing(true)
                .setSmallIcon(image)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentTitle(title)
                .setContentText(subtitle)
                .build()
        }

        /**
         * Send a notification
         */
        fun sendNotification(context: Context, title: String, body: String) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // For API 26+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only when it is absent, so settings the user changed on
                // an existing channel are left alone.
                if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                    notificationManager.createNotificationChannel(
                        NotificationChannel(
                            NOTIFICATION_CHANNEL_ID,
                            "Trip Tracker",
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                    )
                }
            }

            val intent = Intent(context, MyNotificationReciver::class.java).apply {
                action = "com.drivesmartlibrary.Notification"
            }

            val pendingIntent = PendingIntent.getBroadcast(
                context, 234324242, intent, PendingIntent.FLAG_IMMUTABLE
            )

            val builder = NotificationCompat.Builder(
                context,
                NOTIFICATION_CHANNEL_ID
            )
                .setSmallIcon(R.drawable.ic_tracker_notification)
                .setContentTitle(title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()

            // Posting with an id that is already showing replaces that notification instead of
            // adding a new one.
            notificationManager.notify(getUniqueId(), builder)
        }

        /**
         * Generates an id
         */
        private fun getUniqueId(): Int {
            // The id is the current time in milliseconds mod 10000, giving 0–9999. For example,
            // 1700000123456 gives 3456. Two sends exactly 10000 ms apart get the same id, so the
            // second replaces the first.
            return (System.currentTimeMillis() % 10000).toInt()
        }
    }
}
