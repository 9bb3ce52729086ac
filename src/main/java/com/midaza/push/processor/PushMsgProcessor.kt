/*
 * Adds intent handling to IPushCallback so a processor can also consume push launch intents.
 */
package com.midaza.push.processor

import android.content.Intent
import com.yy.pushsvc.bridge.IPushCallback

/**
 * Push 消息回调，抽象这一层，是做消息的预处理或者不同样式推送的分发。
 * 在[PushMsgProcessorDispatcher]中实现了一个消息回调，并将回调分发下去
 */
interface PushMsgProcessor : IPushCallback {

    /**
     * The dispatcher falls back to the host only when this returns null.
     */
    fun handleIntent(intent: Intent): Boolean

}
