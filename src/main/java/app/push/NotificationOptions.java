/*
 * Sound, vibration and priority settings that PushConfig.getOptions supplies.
 */
package app.push;

/**
 * Exposed through PushConfig.options; no value range is enforced here.
 */
public interface NotificationOptions {
    boolean isSoundEnabled();
    boolean isVibrationEnabled();
    int getPriority();
}
