// Stand-in for FlutterFire's messaging service: it hands pushes and tokens on to the Flutter side
// as broadcasts within this app.
package io.flutter.plugins.firebase.messaging

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

open class FlutterFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        sendBroadcast(
            Intent(ACTION_REMOTE_MESSAGE).setPackage(packageName)
                .putExtra(EXTRA_REMOTE_MESSAGE, remoteMessage),
        )
    }

    override fun onNewToken(token: String) {
        sendBroadcast(Intent(ACTION_TOKEN).setPackage(packageName).putExtra(EXTRA_TOKEN, token))
    }

    companion object {
        const val ACTION_REMOTE_MESSAGE = "io.flutter.plugins.firebase.messaging.NOTIFICATION"
        const val ACTION_TOKEN = "io.flutter.plugins.firebase.messaging.TOKEN"
        const val EXTRA_REMOTE_MESSAGE = "notification"
        const val EXTRA_TOKEN = "token"
    }
}
