// Stand-in for Flutter's platform channels: each channel keeps its handler in the messenger under
// its name, where the Dart side of a run finds it. No message crosses to Dart.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers: MutableMap<String, Any> = mutableMapOf()

    internal fun setHandler(name: String, handler: Any?) {
        if (handler == null) handlers.remove(name) else handlers[name] = handler
    }
}

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setHandler(name, handler)
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Flutter's Result also has error(), which is absent here.
     */
    interface Result {
        fun success(result: Any?)

        fun notImplemented()
    }
}

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setHandler(name, handler)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)

        fun onCancel(arguments: Any?)
    }

    /**
     * Flutter's EventSink also has error() and endOfStream(), which are absent here.
     */
    interface EventSink {
        fun success(event: Any?)
    }
}
