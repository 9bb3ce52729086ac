// Stand-in for the google_mobile_ads Flutter plugin (an ad service, not rebuilt). It keeps the
// native ad factories an app registers per engine; createNativeAd is Dart's request to show a
// loaded native ad through the factory of that id.
package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import java.util.HashMap;
import java.util.Map;

public class GoogleMobileAdsPlugin implements FlutterPlugin {
    private static final Map<FlutterEngine, Map<String, NativeAdFactory>> FACTORIES = new HashMap<>();

    /**
     * This is empty here, where Flutter's plugin sets up its method channel and ad manager when
     * attached.
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        synchronized (FACTORIES) {
            FACTORIES.remove(binding.getFlutterEngine());
        }
    }

    /**
     * Flutter's plugin finds itself among the engine's plugins and returns false when it isn't
     * added, while this stub keeps factories for any engine.
     */
    public static boolean registerNativeAdFactory(FlutterEngine engine, String factoryId, NativeAdFactory factory) {
        synchronized (FACTORIES) {
            Map<String, NativeAdFactory> factories = FACTORIES.computeIfAbsent(engine, key -> new HashMap<>());
            if (factories.containsKey(factoryId)) {
                return false;
            }
            factories.put(factoryId, factory);
            return true;
        }
    }

    public static NativeAdFactory unregisterNativeAdFactory(FlutterEngine engine, String factoryId) {
        synchronized (FACTORIES) {
            Map<String, NativeAdFactory> factories = FACTORIES.get(engine);
            return factories == null ? null : factories.remove(factoryId);
        }
    }

    /** Dart's request: the native ad shown through the factory registered under factoryId. */
    public static NativeAdView createNativeAd(FlutterEngine engine, String factoryId, NativeAd ad, Map<String, Object> options) {
        NativeAdFactory factory;
        synchronized (FACTORIES) {
            Map<String, NativeAdFactory> factories = FACTORIES.get(engine);
            factory = factories == null ? null : factories.get(factoryId);
        }
        if (factory == null) {
            throw new IllegalStateException("Can't find NativeAdFactory with id: " + factoryId);
        }
        return factory.createNativeAd(ad, options);
    }

    public interface NativeAdFactory {
        NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
    }
}
