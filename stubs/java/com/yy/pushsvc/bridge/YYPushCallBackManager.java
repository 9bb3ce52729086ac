// Stand-in for the YY push SDK (not served): holds the app's push callback once BasePush.init ran.
package com.yy.pushsvc.bridge;

public final class YYPushCallBackManager {
    private static final YYPushCallBackManager INSTANCE = new YYPushCallBackManager();

    public IPushCallback pushCallback;

    public static YYPushCallBackManager getInstance() {
        return INSTANCE;
    }
}
