/*
 * Routes Flutter method-channel calls for splash ads to the shared TopOnAppOpenHelper and replies
 * on the channel result. handleMethodCall reads the placement argument, then picks an action by
 * the method name. It returns true when it took the call, or false so another handler can answer
 * it. The manager is a single instance, reached through getInstance.
 */
package com.anythink.flutter.splash;

import androidx.annotation.NonNull;

import com.anythink.flutter.HandleAnyThinkMethod;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The {@link HandleAnyThinkMethod} implementation that manages splash ads.
 */
public class ATAdSplashAdManger implements HandleAnyThinkMethod {

    private TopOnAppOpenHelper getHelper() {
        return TopOnAppOpenHelper.INSTANCE;
    }

    /**
     * Holder class: the JVM initializes it, and so builds the one manager, on the first call to
     * getInstance.
     */
    public static class SingletonClassInstance {
        private static final ATAdSplashAdManger instance = new ATAdSplashAdManger();

        private SingletonClassInstance() {
        }
    }

    public static ATAdSplashAdManger getInstance() {
        return SingletonClassInstance.instance;
    }


    /**
     * Handle the splash ad method and return the execution result.
     *
     * @param call   The method call from Flutter.
     * @param result Calling back to flutter method.
     */
    @Override
    public boolean handleMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Read before the switch for every call, and null when the argument is absent; only
        // loadSplashAd uses it.
        String placementId = call.argument("placementID");
        TopOnAppOpenHelper helper = getHelper();
        switch (call.method) {
            case "loadSplashAd":
                if (helper != null) {
                    helper.loadAd(placementId);
                }
                // Replies null whether or not a load was started, so the Flutter caller always
                // gets a reply.
                result.success(null);
                break;
            case "getAdExtraMap":
                if (helper != null) {
                    result.success(helper.getAdExtraMap());
                }
                break;
            case "isSplashAdReady":
                if (helper != null) {
                    result.success(helper.isAdAvailable());
                } else {
                    // With no helper, this reports not ready instead of leaving the call
                    // unanswered.
                    result.success(false);
                }
                break;
            case "showSplashAdIfAvailable":
                if (helper != null) {
                    result.success(helper.showAdIfAvailable());
                }
                break;
            case "removeSplashAd":
                if (helper != null) {
                    helper.release();
                }
                result.success(null);
                break;
            default:
                // Not a splash method: the caller answers it.
                return false;
        }
        // Reached only from a matched case, telling the caller this call needs no other handler.
        return true;
    }

    private ATAdSplashAdManger() {
    }
}
