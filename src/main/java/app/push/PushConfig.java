/*
 * What the push code is configured with: the context, the numeric settings (badge count, channel
 * id, retries, timeout), switches for auto-cancel and debug, the app key and token, and the
 * collaborators it calls, from PushCallback to NotificationOptions.
 */
package app.push;

import android.content.Context;

/**
 * Every member is non-null, so an implementation must supply each one, including token and appKey.
 */
public interface PushConfig {
    Context getContext();
    int getBadgeCount();
    int getChannelId();
    int getRetryCount();
    boolean isAutoCancel();
    String getAppKey();
    boolean isDebug();
    int getTimeout();
    PushCallback getCallback();
    KeyValueStore getStore();
    ProfileProvider getProfileProvider();
    String getToken();
    EventReporter getEventReporter();
    FileProvider getFileProvider();
    ScreenPushHandler getScreenPushHandler();
    NotificationOptions getOptions();
    PushActionHandler getUserProfile();
}
