/*
 * Each push event has two paths. reportDelivery and reportArrival pass the message to the host's
 * ScreenPushHandler as received and as clicked. reportEfoxShow and reportEfoxClick log the channel
 * type and ids, then upload the event through BasePush with the host context. Each call reads
 * PushAppHost.getPushMode() afresh, so a mode change applies from the next event.
 */
package app.push2

import android.annotation.SuppressLint
import com.melvirex.vfly.bean.PushMessage
import com.yy.pushsvc.BasePush
import pushhost.PushAppHost
import tv.athena.klog.api.KLog

/**
 * 推送相关信息上报
 *
 */
object PushReporter {

    const val tag = "reportPushStatus"

    /**
     * Reports a push click to the host's ScreenPushHandler.
     */
    @SuppressLint("CheckResult")
    fun reportArrival(pushMessage: PushMessage) {
        // Mode 0 skips the screen handler. The Efox reporters skip the upload in mode 1, so every
        // other mode does both.
        if (PushAppHost.getPushMode() != 0) {
            val pushEventHandler = PushAppHost.getScreenPushHandler()
            // A null handler drops the event without logging.
            pushEventHandler?.handlePushClick(pushMessage)
        }
    }

    fun reportEfoxClick(pushMsg: PushMessage) {
        // Logged in every mode, before the mode check.
        KLog.i(tag, "reportEfoxPushMsgClick channelType: "
                + pushMsg.channelType + ", msgId: "
                + pushMsg.msgId + ", pushId: "
                + pushMsg.pushId)
        // In mode 1 the click is only logged and not uploaded.
        if (PushAppHost.getPushMode() != 1) {
            // msgId and pushId go out as the message's longs, which are 0 when the push body
            // lacked them.
            BasePush.getInstance().uploadClickEvtToHiido(PushAppHost.getContext(), pushMsg.channelType, pushMsg.msgId, pushMsg.pushId)
        }
    }

    /**
     * 上报推送收到
     */
    @SuppressLint("CheckResult")
    fun reportDelivery(pushMessage: PushMessage) {
        if (PushAppHost.getPushMode() != 0) {
            val pushEventHandler = PushAppHost.getScreenPushHandler()
            // With no handler the delivery is dropped, and nothing is kept for later.
            pushEventHandler?.handlePushMessage(pushMessage)
        }
    }

    fun reportEfoxShow(pushMsg: PushMessage) {
        KLog.i(
            tag, "reportEfoxPushMsgShow channelType: "
                    + pushMsg.channelType + ", msgId: "
                    + pushMsg.msgId + ", pushId: "
                    + pushMsg.pushId
        )
        if (PushAppHost.getPushMode() != 1) {
            // The false argument is passed through as given; mode 1 again skips this upload.
            BasePush.getInstance()
                .uploadNotificationShowEvtToHiido(PushAppHost.getContext(), pushMsg.channelType, pushMsg.msgId, pushMsg.pushId, false)
        }
    }
}
