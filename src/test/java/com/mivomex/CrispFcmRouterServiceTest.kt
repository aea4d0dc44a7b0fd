/*
 * Checks how CrispFcmRouterService routes Firebase traffic, on a service created fresh for each
 * test. A push whose sender is crisp is posted on the crisp_sdk_notifications channel, tagged by
 * website id, with a count that grows per push. Any other push, and every new token, is
 * rebroadcast for FlutterFire, and tokens are also stored for Crisp. ensureNotificationChannel
 * builds the channel, removes the legacy crisp_chatbox channels while carrying over their
 * silencing, and leaves an existing channel alone.
 */
package com.mivomex

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrispFcmRouterServiceTest {
    private val service = Robolectric.setupService(CrispFcmRouterService::class.java)
    private val manager = service.getSystemService(NotificationManager::class.java)
    private val channelId = "crisp_sdk_notifications"

    @Test
    fun crispPushIsPostedWithItsMessageCount() {
        service.onMessageReceived(crispPush("w1"))

        assertNotNull(manager.getNotificationChannel(channelId))
        val first = manager.activeNotifications.single()
        assertEquals("w1", first.tag)
        // The tag and id follow the client's notify(website_id, 0, notification), so a repeat push
        // from w1 replaces this notification.
        assertEquals(0, first.id)
        assertEquals(1, first.notification.number)
        // With FLAG_ONLY_ALERT_ONCE set, Android does not sound again when the updated
        // notification replaces one that is showing.
        assertTrue(first.notification.flags and Notification.FLAG_ONLY_ALERT_ONCE != 0)

        service.onMessageReceived(crispPush("w1"))
        assertEquals(2, manager.activeNotifications.single().notification.number)
    }

    @Test
    fun crispPushWithoutWebsiteIdGetsNoCount() {
        service.onMessageReceived(crispPush(null))

        // With no website id there is nothing to count by, so number stays at its default of 0.
        assertEquals(0, manager.activeNotifications.single().notification.number)
    }

    @Test
    fun otherPushGoesOnToFlutter() {
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").addData("order", "42").build())

        // Only a push whose sender is crisp is posted here. This one goes on as a broadcast whose
        // extra carries the whole RemoteMessage.
        assertTrue(manager.activeNotifications.isEmpty())
        val intent = shadowOf(service.application).broadcastIntents.single()
        assertEquals("io.flutter.plugins.firebase.messaging.NOTIFICATION", intent.action)
        assertEquals("42", intent.getParcelableExtra("notification", RemoteMessage::class.java)!!.data["order"])
    }

    @Test
    fun newTokenGoesToCrispAndFlutter() {
        service.onNewToken("token-1")

        // The Crisp client keeps the token in its private crisp preferences.
        val crisp = service.getSharedPreferences("crisp", Context.MODE_PRIVATE)
        assertEquals("token-1", crisp.getString("push_token", null))
        val intent = shadowOf(service.application).broadcastIntents.single()
        assertEquals("io.flutter.plugins.firebase.messaging.TOKEN", intent.action)
        assertEquals("token-1", intent.getStringExtra("token"))
    }

    @Test
    fun freshChannelHasTheSdkSettings() {
        CrispFcmRouterService.ensureNotificationChannel(service)

        val channel = manager.getNotificationChannel(channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertTrue(channel.canShowBadge() && channel.shouldVibrate() && channel.shouldShowLights())
        assertEquals(Notification.VISIBILITY_PRIVATE, channel.lockscreenVisibility)
        assertEquals(Uri.parse("android.resource://com.mivomex/2131886081"), channel.sound)
    }

    @Test
    fun legacyChannelsGoAndASilencedOneKeepsTheNewChannelSilent() {
        manager.createNotificationChannel(NotificationChannel("crisp_chatbox_a", "Old", NotificationManager.IMPORTANCE_NONE))
        manager.createNotificationChannel(NotificationChannel("crisp_chatbox_b", "Old", NotificationManager.IMPORTANCE_HIGH))

        // Only the new channel may remain. Because one legacy channel was set to IMPORTANCE_NONE,
        // the new one starts silenced too, even though the other legacy channel was high.
        CrispFcmRouterService.ensureNotificationChannel(service)

        assertEquals(listOf(channelId), manager.notificationChannels.map { it.id })
        assertEquals(NotificationManager.IMPORTANCE_NONE, manager.getNotificationChannel(channelId).importance)
    }

    @Test
    fun existingChannelIsKeptAsTheUserLeftIt() {
        manager.createNotificationChannel(NotificationChannel(channelId, "Mine", NotificationManager.IMPORTANCE_LOW))

        // An existing channel must keep the importance found on it rather than be rebuilt with the
        // defaults.
        CrispFcmRouterService.ensureNotificationChannel(service)

        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(channelId).importance)
    }
}
