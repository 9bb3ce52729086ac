/*
 * Flags Samsung devices by substring matching the model read at class load.
 */
package device;

import android.os.Build;

public class DeviceModel {

    public static String model = Build.MODEL;

    public static boolean isSamsung() {
        return model.contains("SM") || model.contains("Galaxy");
    }
}
