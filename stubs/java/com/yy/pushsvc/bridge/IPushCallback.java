// Stand-in for the YY push SDK (not served): the callbacks an app registers with BasePush.init.
package com.yy.pushsvc.bridge;

import android.content.Context;
import java.util.Map;
import org.json.JSONArray;

public interface IPushCallback {
    void onTokenReceived(String channelType, byte[] token, boolean isThirdParty, Context context);

    void onNotificationClicked(long msgId, byte[] msgBody, String channelType, Context context, int notificationId);

    void onNotificationArrived(long msgId, byte[] msgBody, String channelType, Context context, int notificationId);

    void onNotificationCancel(long msgId, byte[] msgBody, String channelType, Context context);

    void onAppBindRes(int resultCode, String pushChannelType, Context context);

    void onAppUnbindRes(int resultCode, String pushChannelType, Context context);

    void onPushUnreadMsgReceived(Context context, String channelType, JSONArray data);

    void onPushMessageReceived(long msgId, byte[] msgBody, String channelType, Context context, Map<String, String> msgData);
}
