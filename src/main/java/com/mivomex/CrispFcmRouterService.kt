/*
 * Routes each incoming FCM message: the ones the Crisp client recognizes are shown natively, and
 * all others go through the Flutter messaging service's default handling. For a Crisp message, it
 * makes sure the channel exists and reads the badge number of the notification already showing for
 * that website id. It then lets the SDK post, polls for a notification posted at or after that
 * moment, and re-posts it with the count raised by one. The companion helpers are also called from
 * MainActivity and CrispNotificationPlugin. Channel setup deletes channels with the legacy prefix
 * and keeps a silenced importance from them.
 */
package com.mivomex

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import im.crisp.client.external.notification.CrispNotificationClient
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingService

/**
 * Routes every incoming push. Crisp notifications are shown by the native SDK;
 * all other messages are forwarded to Flutter.
 */
class CrispFcmRouterService : FlutterFirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (CrispNotificationClient.isCrispNotification(remoteMessage)) {
            ensureNotificationChannel(this)
            val websiteId = remoteMessage.data[CRISP_WEBSITE_ID_KEY]
            // Takes the count from the notification still showing for this website. A number of 0
            // or less counts as 1, and no notification or no website id gives 0. Example: a number
            // of 3 gives a new count of 4, and nothing showing gives 1.
            val previousCount = websiteId
                ?.let { activeCrispNotification(this, it) }
                ?.notification
                ?.number
                ?.coerceAtLeast(1)
                ?: 0
            // Taken before the SDK posts, so the poll can tell the new notification from the one
            // that was already showing.
            val postedAfter = System.currentTimeMillis()
            CrispNotificationClient.handleNotification(this, remoteMessage)
            // Skipped when the message has no website id. The poll runs on this thread and can
            // block it for up to 20 × 50 ms = 1 s.
            websiteId?.let { setMessageCount(it, previousCount + 1, postedAfter) }
            return
        }
        super.onMessageReceived(remoteMessage)
    }

    override fun onNewToken(token: String) {
        CrispNotificationClient.sendTokenToCrisp(this, token)
        // The token goes to Crisp first and is then passed on to the Flutter handler.
        super.onNewToken(token)
    }

    // Waits for the SDK to post its notification, then re-posts it with the message count.
    private fun setMessageCount(websiteId: String, count: Int, postedAfter: Long) {
        // Checks up to 20 times, 50 ms apart. If no fresh notification appears, it returns without
        // re-posting.
        repeat(POST_POLL_ATTEMPTS) {
            activeCrispNotification(this, websiteId)
                ?.takeIf { it.notification.`when` >= postedAfter }
                ?.let { statusBarNotification ->
                    val notification = statusBarNotification.notification
                    notification.number = count
                    // Re-posting with the same tag and id replaces the SDK's notification. This
                    // flag stops an already-showing notification from sounding again.
                    notification.flags = notification.flags or
                        Notification.FLAG_ONLY_ALERT_ONCE
                    getSystemService(NotificationManager::class.java)
                        .notify(
                            statusBarNotification.tag,
                            statusBarNotification.id,
                            notification,
                        )
                    return
                }
            Thread.sleep(POST_POLL_INTERVAL_MS)
        }
    }

    companion object {
        private const val CRISP_NOTIFICATION_ID = 0
        private const val CRISP_WEBSITE_ID_KEY = "website_id"
        private const val LEGACY_CHANNEL_PREFIX = "crisp_chatbox_"
        private const val POST_POLL_ATTEMPTS = 20
        private const val POST_POLL_INTERVAL_MS = 50L

        /**
         * Matches only notifications with this website id as tag and id 0.
         */
        private fun activeCrispNotification(
            context: Context,
            websiteId: String,
        ): StatusBarNotification? = context
            .getSystemService(NotificationManager::class.java)
            .activeNotifications
            .firstOrNull { it.tag == websiteId && it.id == CRISP_NOTIFICATION_ID }

        /**
         * Cancels every active notification on the Crisp channel, for all website ids, and leaves
         * other channels alone.
         */
        fun cancelNotifications(context: Context) {
            val channelId = context.getString(
                com.mivomex.R.string.crisp_sdk_notification_channel_id,
            )
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.activeNotifications
                .filter { it.notification.channelId == channelId }
                .forEach { notificationManager.cancel(it.tag, it.id) }
        }

        /**
         * Called on every Crisp push and on activity creation. After the first run it only removes
         * legacy channels and returns early.
         */
        fun ensureNotificationChannel(context: Context) {
            val notificationManager = NotificationManagerCompat.from(context)
            val legacyChannels = notificationManager.notificationChannels.filter {
                it.id.startsWith(LEGACY_CHANNEL_PREFIX)
            }
            // If the user had blocked any legacy channel, the new channel starts blocked as well,
            // so that choice carries over.
            val soundWasSilenced = legacyChannels.any {
                it.importance == NotificationManagerCompat.IMPORTANCE_NONE
            }
            // Deletion comes before the existence check, so legacy channels are removed even when
            // the current channel already exists.
            legacyChannels.forEach { notificationManager.deleteNotificationChannel(it.id) }

            val channelId = context.getString(
                com.mivomex.R.string.crisp_sdk_notification_channel_id,
            )
            // An existing channel is left untouched, which keeps the user's edits to it.
            if (notificationManager.getNotificationChannel(channelId) != null) {
                return
            }

            // Builds a raw-resource URI from this app's package and the Crisp library's sound
            // resource id.
            val soundUri = Uri.parse(
                "android.resource://${context.packageName}/" +
                    "${im.crisp.client.R.raw.crisp_chat_message_receive}",
            )
            val channel = NotificationChannel(
                channelId,
                context.getString(com.mivomex.R.string.crisp_notification_channel_name),
                if (soundWasSilenced) {
                    NotificationManagerCompat.IMPORTANCE_NONE
                } else {
                    NotificationManagerCompat.IMPORTANCE_HIGH
                },
            ).apply {
                setShowBadge(true)
                // Private visibility hides the message content on a secure lock screen.
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                setSound(
                    soundUri,
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build(),
                )
                enableVibration(true)
                enableLights(true)
            }
            notificationManager.createNotificationChannel(channel)
        }
    }
}
