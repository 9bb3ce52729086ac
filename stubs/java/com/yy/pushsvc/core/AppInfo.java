// Stand-in for the YY push SDK (not served): keeps the push server host the app sets.
package com.yy.pushsvc.core;

import android.content.Context;

public final class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();
    private String dnsName;

    public static AppInfo instance() {
        return INSTANCE;
    }

    public void setDNSName(Context context, String dnsName) {
        this.dnsName = dnsName;
    }

    public String getDNSName() {
        return dnsName;
    }
}
