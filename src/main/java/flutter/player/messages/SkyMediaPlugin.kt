/*
 * Flutter plugin entry that wires the message handlers to their implementations when attached to
 * an engine, and unregisters them by passing null when detached. It also registers a platform view
 * factory under a fixed view type.
 */
package flutter.player.messages

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import unnamed.SkyEditPlayerViewFactory

class SkyMediaPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val binaryMessenger = binding.binaryMessenger
        val applicationContext = binding.applicationContext
        SkyMediaPlayerApiHandler.setUp(
            binaryMessenger,
            MediaPlayerApi(applicationContext, binding.textureRegistry, binaryMessenger)
        )
        SkyTimelineApiHandler.setUp(binaryMessenger, SkyTimelineHandler(binaryMessenger))
        SkyMediaConfigApiHandler.setUp(binaryMessenger, GpuTextureSizeApi(binaryMessenger))
        binding.platformViewRegistry.run {
            // This view type string must match the one the Dart side uses to create the view.
            registerViewFactory(
                "com.yy.skymedia.SkyEditPlayerViewTest",
                SkyEditPlayerViewFactory()
            )
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val binaryMessender = binding.binaryMessenger
        SkyMediaPlayerApiHandler.setUp(binaryMessender, null)
        SkyTimelineApiHandler.setUp(binaryMessender, null)
        SkyMediaConfigApiHandler.setUp(binaryMessender, null)
    }

    /**
     * No method channel calls are served here: every call answers notImplemented, and all traffic
     * goes through the handlers set up on attach.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }
}
