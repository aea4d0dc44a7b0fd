/*
 * Plays the Dart side against the three channel handlers MainActivity registers, with a fresh
 * activity for each test. The device-id channel must answer only getAndroidId, with the secure
 * ANDROID_ID setting. The screenshot stream is driven through its handler's listen, cancel and
 * activity callbacks, and the events that follow each change to the media store's images are
 * counted. Crisp's cancelAll must remove only Crisp's notification.
 */
package com.mivomex

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import im.crisp.client.external.notification.CrispNotificationClient
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelJobsTest {
    private val activity = startApp()

    @Test
    fun deviceIdAnswersAndroidIdAndNothingElse() {
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c1e")

        assertEquals(listOf("5f3a9c1e"), activity.callMethod("com.fyd/device_id", "getAndroidId").successes)
        val other = activity.callMethod("com.fyd/device_id", "getSerial")
        assertTrue(other.notImplemented && other.successes.isEmpty())
    }

    private val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    /**
     * Kotlin runs property initialisers from top to bottom, so this runs after activity and the
     * engine is ready. The cast fails if another handler type is registered under that name.
     */
    private val detector = activity.flutterEngine.dartExecutor.handlers["com.fyd/screenshot_detector"]
        as ScreenshotDetectorPlugin

    /**
     * Returns how many events one change notice yields. Idling the main looper first runs whatever
     * the notice posted there.
     */
    private fun changeImages(events: Events): Int {
        val before = events.received.size
        activity.contentResolver.notifyChange(images, null)
        shadowOf(Looper.getMainLooper()).idle()
        return events.received.size - before
    }

    @Test
    fun screenshotDetectionSendsAtMostOneEventASecondWhileListening() {
        val events = Events()
        detector.onListen(null, events)
        detector.onCancel(null)
        // Listening and then cancelling must leave nothing that reacts to the change.
        assertEquals(0, changeImages(events))

        detector.onListen(null, events)
        assertEquals(1, changeImages(events))
        val event = events.received.single() as Map<*, *>
        assertEquals("media_store_observer", event["source"])
        assertTrue(event["timestamp"] is Long)
        // A second change right after the first falls in the same second, so it yields nothing.
        assertEquals(0, changeImages(events))
    }

    @Test
    fun screenshotDetectionFollowsTheActivity() {
        val events = Events()
        detector.onListen(null, events)
        // Detaching for a configuration change silences the stream while it is still being
        // listened to. Reattaching resumes it without a new onListen.
        detector.onDetachedFromActivityForConfigChanges()
        assertEquals(0, changeImages(events))
        detector.onReattachedToActivityForConfigChanges(ActivityPluginBinding(activity))
        assertEquals(1, changeImages(events))

        detector.onDetachedFromActivity()
        // With no activity attached, listening registers no observer. Attaching later registers
        // exactly one, not a duplicate.
        detector.onListen(null, events)
        assertTrue(shadowOf(activity.contentResolver).getContentObservers(images).isEmpty())
        detector.onAttachedToActivity(ActivityPluginBinding(activity))
        assertEquals(1, shadowOf(activity.contentResolver).getContentObservers(images).size)
    }

    @Test
    fun cancelAllClearsOnlyCrispNotifications() {
        val manager = activity.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel("orders", "Orders", NotificationManager.IMPORTANCE_DEFAULT),
        )
        val order = Notification.Builder(activity, "orders")
            .setSmallIcon(android.R.drawable.stat_notify_more).build()
        manager.notify(7, order)
        CrispNotificationClient.handleNotification(activity, crispPush("w1"))

        val reply = activity.callMethod("com.fyd/crisp_notifications", "cancelAll")

        assertEquals(listOf(null), reply.successes)
        assertEquals(listOf(7), manager.activeNotifications.map { it.id })
        assertTrue(activity.callMethod("com.fyd/crisp_notifications", "clear").notImplemented)
    }
}
