/*
 * Registers the Google Mobile Ads plugin on the Flutter engine and binds two native ad factories
 * under string ids, removing those ids when the plugin detaches.
 */
package app.ads

import android.view.LayoutInflater
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

class AdsPlugin: FlutterPlugin {
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        flutterPluginBinding.flutterEngine.plugins.add(GoogleMobileAdsPlugin())
        // Each id given here must match the one passed to unregisterNativeAdFactory in
        // onDetachedFromEngine, or that factory stays registered.
        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterPluginBinding.flutterEngine,
            "iFaceAdFactory",
            IFaceAdViewFactory(
                LayoutInflater.from(flutterPluginBinding.applicationContext)
            )
        )
        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterPluginBinding.flutterEngine,
            "nativeBannerFactory",
            NativeBannerFactory(
                LayoutInflater.from(flutterPluginBinding.applicationContext)
            )
        )
    }

    /**
     * Only the two factories are unregistered here; the GoogleMobileAdsPlugin instance added on
     * attach is left on the engine.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(binding.flutterEngine, "iFaceAdFactory")
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(binding.flutterEngine, "nativeBannerFactory")
    }

    companion object
}
