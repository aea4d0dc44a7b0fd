/*
 * Lets Flutter clear native Crisp notifications over the "com.fyd/crisp_notifications" method
 * channel, keeping the application context from attachment. "cancelAll" cancels every active
 * notification on the Crisp channel through CrispFcmRouterService and replies null. Any other
 * method name gets notImplemented. The handler is removed on detach.
 */
package com.mivomex

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Exposes the native Crisp notification lifecycle to Flutter. */
class CrispNotificationPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "com.fyd/crisp_notifications",
        )
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "cancelAll" -> {
                CrispFcmRouterService.cancelNotifications(context)
                // The reply is sent only after the cancel calls have returned.
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
