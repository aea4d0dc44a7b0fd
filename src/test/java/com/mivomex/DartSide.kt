/*
 * Lets tests act as Dart: start the activity through its full creation, call a method handler by
 * its channel name, and record what it answers or streams.
 */
package com.mivomex

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric

/** Starts the app as Android does; the tests then play the Dart side against its handlers. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Calls [method] on the method channel [channel] as Dart would and returns what it answered. */
fun MainActivity.callMethod(channel: String, method: String): Reply {
    val reply = Reply()
    (flutterEngine.dartExecutor.handlers.getValue(channel) as MethodChannel.MethodCallHandler)
        .onMethodCall(MethodCall(method, null), reply)
    return reply
}

/**
 * Collects each success in order, so a test can check that a call was answered exactly once.
 */
class Reply : MethodChannel.Result {
    val successes = mutableListOf<Any?>()
    var notImplemented = false

    override fun success(result: Any?) {
        successes += result
    }

    override fun notImplemented() {
        notImplemented = true
    }
}

class Events : EventChannel.EventSink {
    val received = mutableListOf<Any?>()

    override fun success(event: Any?) {
        received += event
    }
}
