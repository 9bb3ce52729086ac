// Stand-in for the TopOn/AnyThink ad SDK (an ad service, not rebuilt): only the members this app
// calls. A load waits at AdNetwork until a run fills it or answers no fill; a shown ad is a plain
// coloured view in the given container until a run closes it; a destroyed ad takes its view away.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdNetwork;
import java.util.Map;

public class ATSplashAd {
    public final String placementId;
    private final ATSplashExListener listener;
    private ATAdInfo info;
    private boolean ready;
    private boolean destroyed;
    private View shown;

    public ATSplashAd(Context context, String placementId, Map<String, Object> localExtra,
                      ATSplashExListener listener, int fetchAdTimeout) {
        // localExtra and fetchAdTimeout are ignored, so no timer runs. onAdLoadTimeout is never
        // called and onAdLoaded always gets false, unlike the SDK, which times out the fetch.
        this.placementId = placementId;
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready && !destroyed;
    }

    public void loadAd() {
        if (!destroyed) {
            AdNetwork.request(this, this::filled, error -> listener.onNoAdError(error));
        }
    }

    private void filled(ATAdInfo info) {
        this.info = info;
        ready = true;
        listener.onAdLoaded(false);
    }

    public void show(Activity activity, ViewGroup container) {
        if (!isAdReady() || container == null) {
            return;
        }
        ready = false;
        View ad = new View(activity);
        ad.setBackgroundColor(0xFF2E7D32);
        ad.setContentDescription("Ad");
        shown = ad;
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow(info);
        AdNetwork.shown(() -> listener.onAdDismiss(info, new ATSplashAdExtraInfo()));
    }

    public void onDestory() {
        destroyed = true;
        AdNetwork.forget(this);
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }
}
