// Stand-in for the Flutter embedding's FlutterFragmentActivity: it creates the engine, lets the
// subclass configure it and joins the activity to the engine's plugins. It runs no Dart.
package io.flutter.embedding.android

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : FragmentActivity() {
    lateinit var flutterEngine: FlutterEngine
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.attachToActivity(this)
    }

    override fun onDestroy() {
        flutterEngine.plugins.detachFromActivity()
        flutterEngine.destroy()
        super.onDestroy()
    }

    /**
     * The body is empty here, whereas Flutter's base method registers the app's generated plugins.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }
}
