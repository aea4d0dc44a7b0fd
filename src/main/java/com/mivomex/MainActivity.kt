/*
 * Creates the Crisp notification channel when the activity starts, so the channel and
 * legacy-channel cleanup do not wait for a push. During engine setup it starts the Facebook SDK
 * and registers the device-id, screenshot and Crisp notification plugins.
 */
package com.mivomex

import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the activity is fully created before
        // NotificationManagerCompat is used.
        CrispFcmRouterService.ensureNotificationChannel(this)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // The SDK is initialized before auto-init, full initialization and the app-activation
        // event that depend on it.
        FacebookSdk.sdkInitialize(applicationContext)
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.fullyInitialize()
        AppEventsLogger.activateApp(application)
        flutterEngine.plugins.add(DeviceIdPlugin())
        flutterEngine.plugins.add(ScreenshotDetectorPlugin())
        flutterEngine.plugins.add(CrispNotificationPlugin()) //native crisp
    }

}
