/*
 * Returns DeviceIdProvider's device id for the given context; for a null context it returns null
 * without asking the provider.
 */
package app.util;

import android.content.Context;

import deviceid.DeviceIdProvider;

/**
 * The id the push and statistics reports know this device by (the hdid).
 */
public final class PushProcessor {
    private PushProcessor() {
    }

    public static String getPlatform(Context context) {
        return context == null ? null : DeviceIdProvider.INSTANCE.getDeviceId(context);
    }
}
