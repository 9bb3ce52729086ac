// Stand-in for the TopOn/AnyThink Flutter plugin (an ad service's plugin, not served): it registers
// its method channel and hands each call to its ad managers; a call that none takes is not
// implemented.
package com.anythink.flutter;

import com.anythink.flutter.splash.ATAdSplashAdManger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.Collections;
import java.util.List;

public class AnyThinkFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.anythink.flutter";

    /**
     * Only the splash manager is asked here. The AnyThink plugin also answers SDK setup and other
     * ad-format calls, which this stub marks notImplemented.
     */
    private final List<HandleAnyThinkMethod> managers = Collections.singletonList(ATAdSplashAdManger.getInstance());
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        for (HandleAnyThinkMethod manager : managers) {
            if (manager.handleMethodCall(call, result)) {
                return;
            }
        }
        result.notImplemented();
    }
}
