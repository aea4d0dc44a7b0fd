/*
 * Answers "getAndroidId" on the "com.fyd/device_id" channel by reading Settings.Secure.ANDROID_ID
 * through the application context's content resolver and returning that string unchanged. Every
 * other method name gets notImplemented. The call handler is cleared when the plugin detaches from
 * the engine.
 */
package com.mivomex

import android.content.Context
import android.provider.Settings
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Exposes the Android ID to Flutter. */
class DeviceIdPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.fyd/device_id")
        channel.setMethodCallHandler(this)
        // The application context outlives any single activity, so it stays valid for later calls.
        context = flutterPluginBinding.applicationContext
    }

    /**
     * Settings.Secure.getString can return null, and that null is passed to Flutter as is.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getAndroidId" -> result.success(
                Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID,
                )
            )
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
