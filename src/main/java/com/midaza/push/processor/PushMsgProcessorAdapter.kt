/*
 * Provides empty bodies for the IPushCallback events so that subclasses override only the events
 * they use. handleIntent and onPushMessageReceived are not implemented here, so each concrete
 * processor must supply them. Events that a subclass does not override are silently dropped.
 */
package com.midaza.push.processor

import android.content.Context
import org.json.JSONArray

/**
 * 抽象类 - [IPushCallback]的默认实现
 *
 */
abstract class PushMsgProcessorAdapter : PushMsgProcessor {

    /**
     * Tokens are ignored unless a subclass overrides this.
     */
    override fun onTokenReceived(channelType: String?, token: ByteArray?, isThirdParty: Boolean, context: Context?) {

    }

    override fun onNotificationClicked(msgId: Long, msgBody: ByteArray?, channelType: String?, context: Context?, notificationId: Int) {

    }

    override fun onNotificationArrived(msgId: Long, msgBody: ByteArray?, channelType: String?, context: Context?, notificationId: Int) {

    }

    override fun onNotificationCancel(msgId: Long, msgBody: ByteArray?, channelType: String?, context: Context?) {

    }


    override fun onAppBindRes(resultCode: Int, pushChannelType: String?, context: Context?) {

    }

    override fun onAppUnbindRes(resultCode: Int, pushChannelType: String?, context: Context?) {

    }

    /**
     * Unread-message batches are ignored by default.
     */
    override fun onPushUnreadMsgReceived(context: Context?, channelType: String?, data: JSONArray?) {

    }

}
