// Stand-in for the TopOn/AnyThink ad network (an ad service, not rebuilt), not part of the SDK's
// API: splash-ad loads wait here until a run answers them with fill (an ad with the network's
// extra info) or noFill, and a shown ad stays until a run closes it. reset() answers what is left
// with no fill and closes the shown ad.
package com.anythink.core.api;

import com.anythink.splashad.api.ATSplashAd;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class AdNetwork {
    private static final List<Request> requests = new ArrayList<>();
    private static Runnable shownAdClose;

    private static final class Request {
        final ATSplashAd ad;
        final Consumer<ATAdInfo> onFill;
        final Consumer<AdError> onNoFill;

        Request(ATSplashAd ad, Consumer<ATAdInfo> onFill, Consumer<AdError> onNoFill) {
            this.ad = ad;
            this.onFill = onFill;
            this.onNoFill = onNoFill;
        }
    }

    private AdNetwork() {
    }

    public static synchronized void request(ATSplashAd ad, Consumer<ATAdInfo> onFill, Consumer<AdError> onNoFill) {
        requests.add(new Request(ad, onFill, onNoFill));
    }

    public static synchronized void forget(ATSplashAd ad) {
        requests.removeIf(request -> request.ad == ad);
    }

    public static synchronized void shown(Runnable close) {
        shownAdClose = close;
    }

    /** The loads waiting for an answer for placementId. */
    public static synchronized int pendingLoads(String placementId) {
        int count = 0;
        for (Request request : requests) {
            if (request.ad.placementId.equals(placementId)) {
                count++;
            }
        }
        return count;
    }

    public static void fill(String placementId, Map<String, Object> extInfo) {
        for (Request request : take(placementId)) {
            request.onFill.accept(new ATAdInfo(extInfo));
        }
    }

    public static void noFill(String placementId) {
        refuse(take(placementId));
    }

    public static void closeShownAd() {
        Runnable close;
        synchronized (AdNetwork.class) {
            close = shownAdClose;
            shownAdClose = null;
        }
        if (close != null) {
            close.run();
        }
    }

    public static void reset() {
        refuse(take(null));
        closeShownAd();
    }

    private static void refuse(List<Request> taken) {
        for (Request request : taken) {
            request.onNoFill.accept(new AdError("no fill: " + request.ad.placementId));
        }
    }

    private static synchronized List<Request> take(String placementId) {
        List<Request> taken = new ArrayList<>();
        Iterator<Request> it = requests.iterator();
        while (it.hasNext()) {
            Request request = it.next();
            if (placementId == null || request.ad.placementId.equals(placementId)) {
                taken.add(request);
                it.remove();
            }
        }
        return taken;
    }
}
