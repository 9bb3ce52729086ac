// Stand-in for the TopOn/AnyThink ad SDK (an ad service, not rebuilt): only the members this app calls.
package com.anythink.splashad.api;

import android.content.Context;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;

public interface ATSplashExListener {
    void onAdShow(ATAdInfo entity);

    void onAdLoaded(boolean isTimeout);

    void onAdClick(ATAdInfo entity);

    void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo extra);

    void onAdLoadTimeout();

    void onNoAdError(AdError error);

    void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess);

    void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo networkConfirmInfo);
}
