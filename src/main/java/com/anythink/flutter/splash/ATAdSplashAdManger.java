package com.anythink.flutter.splash;

import androidx.annotation.NonNull;

import com.anythink.flutter.HandleAnyThinkMethod;

import q6.j;
import q6.k;

/**
 * The {@link HandleAnyThinkMethod} implementation that manages splash ads.
 */
public class ATAdSplashAdManger implements HandleAnyThinkMethod {

    /**
     * Every placement shares this one helper instance.
     */
    private TopOnAppOpenHelper getHelper() {
        return TopOnAppOpenHelper.INSTANCE;
    }

    /**
     * The holder class delays creating the instance until the first getInstance call; JVM class
     * initialization makes that creation thread-safe.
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
    public boolean handleMethodCall(@NonNull j call, @NonNull k.d_2 result) {
        // Read for every call, but only loadSplashAd uses it.
        String placementId = (String) call.a("placementID");
        TopOnAppOpenHelper helper = getHelper();
        switch (call.a) {
            case "loadSplashAd":
                if (helper != null) {
                    helper.loadAd(placementId);
                }
                break;
            case "getAdExtraMap":
                if (helper != null) {
                    result.a(helper.getAdExtraMap());
                }
                break;
            // Only this case replies even without a helper, answering false.
            case "isSplashAdReady":
                if (helper != null) {
                    result.a(helper.isAdAvailable());
                } else {
                    result.a(false);
                }
                break;
            case "showSplashAdIfAvailable":
                if (helper != null) {
                    result.a(helper.showAdIfAvailable());
                }
                break;
            case "removeSplashAd":
                if (helper != null) {
                    helper.release();
                }
                break;

        }
        // Returns true for every method name, including ones no case matches, so the caller treats
        // any call as handled here.
        return true;
    }

    private ATAdSplashAdManger() {
    }
}
