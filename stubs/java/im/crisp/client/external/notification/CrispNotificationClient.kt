// Stand-in for the Crisp chat SDK's notification client: it tells Crisp pushes apart, posts them on
// the SDK channel and keeps the push token where registering with Crisp's push server would start.
package im.crisp.client.external.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import im.crisp.client.R

object CrispNotificationClient {
    fun isCrispNotification(message: RemoteMessage): Boolean = message.data["sender"] == "crisp"

    fun handleNotification(context: Context, message: RemoteMessage) {
        val data = message.data
        val channelId = context.getString(R.string.crisp_sdk_notification_channel_id)
        val notification = Notification.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(data["title"])
            .setContentText(data["body"])
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .build()
        context.getSystemService(NotificationManager::class.java)
            .notify(data["website_id"], 0, notification)
    }

    fun sendTokenToCrisp(context: Context, token: String) {
        context.getSharedPreferences("crisp", Context.MODE_PRIVATE).edit()
            .putString("push_token", token)
            .apply()
    }
}
