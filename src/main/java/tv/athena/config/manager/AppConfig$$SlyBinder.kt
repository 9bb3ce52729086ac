/*
 * SlyBridge reads messages to learn what to route here, then calls handlerMessage, which passes a
 * matching payload to AppConfig.
 */
package tv.athena.config.manager

import android.os.Message
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.core.sly.SlyBridge

/**
 * Delivers ConfigChangedEvent to AppConfig.onRefreshConfigEvent on the main thread.
 */
internal class `AppConfig$$SlyBinder`(
    private val observer: AppConfig,
    @Suppress("unused") private val bridge: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * A message whose obj is not that event, null included, is ignored rather than throwing.
     */
    override fun handlerMessage(msg: Message) {
        (msg.obj as? ConfigChangedEvent)?.let { observer.onRefreshConfigEvent(it) }
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> =
        arrayListOf(SlyBridge.IMessage(ConfigChangedEvent::class.java, mainThread = true))
}
