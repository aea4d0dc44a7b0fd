/*
 * Checks what starting MainActivity sets up: the Crisp channel with its sound, the Facebook SDK
 * and the three channel handlers.
 */
package com.mivomex

import android.app.NotificationManager
import android.net.Uri
import com.facebook.FacebookSdk
import com.facebook.appevents.internal.ActivityLifecycleTracker
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startCreatesChannelInitialisesFacebookAndAttachesPlugins() {
        val activity = startApp()

        val channel = activity.getSystemService(NotificationManager::class.java)
            .getNotificationChannel("crisp_sdk_notifications")
        assertEquals(Uri.parse("android.resource://com.mivomex/2131886081"), channel.sound)
        // Reads the bytes behind the sound URI and compares them with the wav under stubs/res/raw,
        // whose path is resolved from the working directory.
        assertArrayEquals(
            File("stubs/res/raw/crisp_chat_message_receive.wav").readBytes(),
            activity.contentResolver.openInputStream(channel.sound)!!.use { it.readBytes() },
        )
        assertTrue(FacebookSdk.isInitialized() && ActivityLifecycleTracker.isTracking())
        // The set must match exactly, so an extra handler fails the test too.
        assertEquals(
            setOf("com.fyd/device_id", "com.fyd/screenshot_detector", "com.fyd/crisp_notifications"),
            activity.flutterEngine.dartExecutor.handlers.keys,
        )
    }
}
