// Stand-in for the Flutter embedding's FlutterEngine: it holds the messenger that the plugins'
// channels register on and the plugins with their engine and activity bindings. It runs no Dart.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = BinaryMessenger()
    val plugins = Plugins(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor))

    fun destroy() {
        plugins.detachFromEngine()
    }

    class Plugins(private val binding: FlutterPlugin.FlutterPluginBinding) {
        private val attached = mutableListOf<FlutterPlugin>()
        private var activityBinding: ActivityPluginBinding? = null

        /**
         * This adds a plugin even if it was already added, whereas Flutter skips one whose class
         * is already registered.
         */
        fun add(plugin: FlutterPlugin) {
            attached += plugin
            plugin.onAttachedToEngine(binding)
            val activity = activityBinding ?: return
            (plugin as? ActivityAware)?.onAttachedToActivity(activity)
        }

        fun attachToActivity(activity: Activity) {
            val activityBinding = ActivityPluginBinding(activity)
            this.activityBinding = activityBinding
            attached.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(activityBinding) }
        }

        fun detachFromActivity() {
            activityBinding ?: return
            activityBinding = null
            attached.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
        }

        /**
         * This skips onDetachedFromActivity, whereas Flutter's removal first detaches an attached
         * ActivityAware plugin from its activity.
         */
        internal fun detachFromEngine() {
            attached.forEach { it.onDetachedFromEngine(binding) }
            attached.clear()
        }
    }
}
