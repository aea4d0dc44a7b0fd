package com.mivomex

import android.app.Activity
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel

/**
 * Emits an event on the [EventChannel] when the MediaStore images collection
 * changes while a listener is active, debounced to at most one event per second.
 *
 * Detection runs only while the stream is listened to and an activity is attached.
 */
class ScreenshotDetectorPlugin : FlutterPlugin, ActivityAware, EventChannel.StreamHandler {
    private var channel: EventChannel? = null
    private var eventSink: EventChannel.EventSink? = null
    private var activity: Activity? = null
    private var lastScreenshotAt: Long = 0

    // ContentObserver for MediaStore images
    private var contentObserver: ContentObserver? = null

    // ScreenCaptureCallback (API 34+), unregistered on stop
    private var screenCaptureCallback: Activity.ScreenCaptureCallback? = null

    // ─── FlutterPlugin ────────────────────────────────────────────────────────

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = EventChannel(
            binding.binaryMessenger,
            "com.fyd/screenshot_detector",
        ).also { it.setStreamHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        stopDetection()
        channel?.setStreamHandler(null)
        channel = null
    }

    // ─── ActivityAware ───────────────────────────────────────────────────────

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        if (eventSink != null) startDetection()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        stopDetection()
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        // Detection restarts only if Flutter is still listening.
        if (eventSink != null) startDetection()
    }

    override fun onDetachedFromActivity() {
        stopDetection()
        activity = null
    }

    // ─── StreamHandler ───────────────────────────────────────────────────────

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
        startDetection()
    }

    override fun onCancel(arguments: Any?) {
        stopDetection()
        eventSink = null
    }

    // ─── Emission (debounced) ─────────────────────────────────────────────────

    private fun emitScreenshot(source: String) {
        val now = System.currentTimeMillis()
        // Drops changes within one second of the last emitted event. With changes 500 and 1,200 ms
        // after an emitted one, only the second is sent.
        if (now - lastScreenshotAt < 1_000L) return
        // This is set only when an event is emitted, so dropped changes do not extend the window.
        lastScreenshotAt = now
        // Must dispatch on the main thread for Flutter EventChannel.
        Handler(Looper.getMainLooper()).post {
            // The sink is read when the post runs, so an event queued before cancel is dropped.
            eventSink?.success(
                mapOf(
                    "source" to source,
                    "timestamp" to now,
                )
            )
        }
    }

    // ─── Detection lifecycle ─────────────────────────────────────────────────

    private fun startDetection() {
        // Nothing is registered without an activity. Attaching or reattaching one restarts
        // detection while a listener exists.
        val currentActivity = activity ?: return
        // Prevents a second observer from being registered when detection restarts.
        stopDetection() // clear any stale registrations before re-attaching

        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // This fires for any change under the images collection, not only for screenshots.
                emitScreenshot("media_store_observer")
            }
        }
        contentObserver = observer
        currentActivity.contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            /* notifyForDescendants = */ true,
            observer,
        )
    }

    private fun stopDetection() {
        val currentActivity = activity

        val observer = contentObserver
        if (observer != null && currentActivity != null) {
            currentActivity.contentResolver.unregisterContentObserver(observer)
        }
        contentObserver = null

        // unregisterScreenCaptureCallback exists only from API 34.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val callback = screenCaptureCallback
            if (callback != null && currentActivity != null) {
                currentActivity.unregisterScreenCaptureCallback(callback)
            }
        }
        screenCaptureCallback = null
    }
}
