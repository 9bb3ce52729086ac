// Stand-in for the YY push SDK (not served; a push service is not rebuilt). It keeps what the app
// sets (register type, template, account, callbacks) and hands to the registered callbacks what a
// run delivers: deliverToken, deliverMessage, deliverNotificationArrived, deliverNotificationClicked.
// The Hiido show/click uploads it is asked for are kept in hiidoEvents() and logged.
package com.yy.pushsvc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.newregist.RegisterType;
import com.yy.pushsvc.template.TemplateConfig;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class BasePush {
    private static final String TAG = "BasePush";
    private static final BasePush INSTANCE = new BasePush();

    private Context context;
    private RegisterType registType;
    private LogHandler logHandler;
    private TemplateConfig templateConfig;
    private int accountSyncPeriod;
    private IRegistChannel registChannel;
    private IYYPushTokenCallback tokenCallback;
    private IPushCallback pushCallback;
    private String account;
    private final List<String> hiidoEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<Intent> removedNotifications = new ArrayList<>();

    public static BasePush getInstance() {
        return INSTANCE;
    }

    public void init(Context context, IYYPushTokenCallback tokenCallback, IPushCallback pushCallback) {
        this.context = context;
        this.tokenCallback = tokenCallback;
        this.pushCallback = pushCallback;
        YYPushCallBackManager.getInstance().pushCallback = pushCallback;
        log("init registType=" + registType);
    }

    public void setRegistType(RegisterType registType) {
        this.registType = registType;
    }

    public void setLogHandler(LogHandler logHandler) {
        this.logHandler = logHandler;
    }

    public void setTemplateConfig(TemplateConfig templateConfig) {
        this.templateConfig = templateConfig;
    }

    public void setAccountSyncPeriod(int seconds) {
        this.accountSyncPeriod = seconds;
    }

    public void setIRegistChannel(IRegistChannel registChannel) {
        this.registChannel = registChannel;
    }

    public void bindAccount(String account, int type, String extra) {
        this.account = account;
        log("bindAccount " + account);
        if (pushCallback != null) {
            pushCallback.onAppBindRes(0, "yypush", context);
        }
    }

    public void unBindAccount(String account) {
        if (account != null && account.equals(this.account)) {
            this.account = null;
        }
        log("unBindAccount " + account);
        if (pushCallback != null) {
            pushCallback.onAppUnbindRes(0, "yypush", context);
        }
    }

    public void uploadClickEvtToHiido(Context context, String channelType, long msgId, long pushId) {
        hiidoEvents.add("click:" + channelType + ":" + msgId + ":" + pushId);
        log("uploadClickEvtToHiido " + channelType + " " + msgId + " " + pushId);
    }

    public void uploadNotificationShowEvtToHiido(Context context, String channelType, long msgId, long pushId, boolean isTemplate) {
        hiidoEvents.add("show:" + channelType + ":" + msgId + ":" + pushId);
        log("uploadNotificationShowEvtToHiido " + channelType + " " + msgId + " " + pushId);
    }

    public void removeNotification(Intent intent) {
        removedNotifications.add(intent);
    }

    /** A token arriving from a channel: the register callback, then the app's push callback. */
    public void deliverToken(String channelType, String token, boolean isThirdParty) {
        if (registChannel != null) {
            registChannel.onRegToken(channelType, token);
        }
        if (tokenCallback != null && !isThirdParty) {
            tokenCallback.onSuccess(token);
        }
        if (pushCallback != null) {
            pushCallback.onTokenReceived(channelType, token.getBytes(StandardCharsets.UTF_8), isThirdParty, context);
        }
    }

    public void deliverMessage(long msgId, String body, String channelType, Map<String, String> data) {
        if (pushCallback != null) {
            pushCallback.onPushMessageReceived(msgId, bytes(body), channelType, context, data);
        }
    }

    public void deliverNotificationArrived(long msgId, String body, String channelType, int notificationId) {
        if (pushCallback != null) {
            pushCallback.onNotificationArrived(msgId, bytes(body), channelType, context, notificationId);
        }
    }

    public void deliverNotificationClicked(long msgId, String body, String channelType, int notificationId) {
        if (pushCallback != null) {
            pushCallback.onNotificationClicked(msgId, bytes(body), channelType, context, notificationId);
        }
    }

    public List<String> hiidoEvents() {
        return new ArrayList<>(hiidoEvents);
    }

    public List<Intent> removedNotifications() {
        return new ArrayList<>(removedNotifications);
    }

    public RegisterType getRegistType() {
        return registType;
    }

    public TemplateConfig getTemplateConfig() {
        return templateConfig;
    }

    public int getAccountSyncPeriod() {
        return accountSyncPeriod;
    }

    public String getAccount() {
        return account;
    }

    public IPushCallback getPushCallback() {
        return pushCallback;
    }

    private static byte[] bytes(String body) {
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    private void log(String msg) {
        if (logHandler != null) {
            logHandler.log(msg);
        } else {
            Log.i(TAG, msg);
        }
    }

    public interface LogHandler {
        void log(String msg);
    }
}
