/*
 * Exposes a Flutter method channel named "my_adjust" that answers only "getPlatformVersion",
 * replying with the Android release string, and sends a not-implemented reply for any other method
 * name. The handler is registered when the engine attaches and removed when it detaches.
 */
package app.adjust

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AdjustPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The channel is assigned here, so onDetachedFromEngine must not run before this point or
        // the lateinit read fails.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "my_adjust")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android " + Build.VERSION.RELEASE)
        } else {
            result.notImplemented()
        }
    }
}
