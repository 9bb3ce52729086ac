/*
 * Reports push shows and clicks, for both normal and screen pushes, through PushStatusReporter.
 * Each report must pass two gates: the shared push_upload setting must equal 1, and the message
 * itself must ask for upload.
 */
package com.dalvovio.push

import app.push.ScreenPushHandler
import app.push.report.PushStatusReporter
import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg

/**
 * 推送消息处理器实现
 */
internal class PushMessageHandler : ScreenPushHandler {

    override fun handlePushMessage(pushMessage: PushMessage) {
        // 根据上报开关上报推送
        if (PushConfigImpl.settings.getPushUpload() == 1) {
            if (isUploadPushMessage(pushMessage)) {
                PushStatusReporter.reportPushShow(pushMessage)
            }
        }
    }

    override fun handlePushClick(pushMessage: PushMessage) {
        // 根据上报开关上报推送
        if (PushConfigImpl.settings.getPushUpload() == 1) {
            if (isUploadPushMessage(pushMessage)) {
                PushStatusReporter.reportPushClick(pushMessage)
            }
        }
    }

    override fun handleScreenPush(msg: ScreenPushMsg?) {
        // 根据上报开关上报推送
        if (PushConfigImpl.settings.getPushUpload() == 1) {
            if (isValidScreenMessage(msg)) {
                PushStatusReporter.reportScreenPushShow(msg)
            }
        }
    }

    override fun handleScreenPushClick(msg: ScreenPushMsg?) {
        // 根据上报开关上报推送
        if (PushConfigImpl.settings.getPushUpload() == 1) {
            if (isValidScreenMessage(msg)) {
                PushStatusReporter.reportScreenPushClick(msg)
            }
        }
    }

    /**
     *
     *  "uploadPush": "1",
     * "uploadPush"：字段需要
     * ：0 不需要上报推送
     *  ：1 需要上报推送
     */
    private fun isUploadPushMessage(pushMessage: PushMessage): Boolean {
        // Only the exact string 1 passes. The value 0, a missing key, or a padded value such as a
        // leading space all return false.
        val uploadPush = pushMessage.extras["uploadPush"]
        if (uploadPush == "1") {
            return true
        } else {
            return false
        }
    }

    private fun isValidScreenMessage(screenMsg: ScreenPushMsg?): Boolean {
        // A null message is never reported; otherwise the numeric uploadPush field must equal 1.
        return if (screenMsg == null) {
            false
        } else screenMsg.uploadPush == 1
    }
}
