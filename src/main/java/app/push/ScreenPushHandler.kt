package app.push

import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg

/**
 * Plain PushMessage and ScreenPushMsg each get separate handlers for arrival and click.
 */
interface ScreenPushHandler {
    fun handlePushMessage(message: PushMessage)

    fun handlePushClick(message: PushMessage)

    fun handleScreenPush(msg: ScreenPushMsg)

    fun handleScreenPushClick(msg: ScreenPushMsg)
}
