/*
 * Same pattern as the AppConfig binder: messages names the one event type, and handlerMessage
 * hands it to the wrapped ConfigDataProvider.
 */
package tv.athena.config.manager.data

import android.os.Message
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.SlyBridge

/**
 * Delivers RefreshConfigEvent to ConfigDataProvider.onRefreshConfigEvent on the main thread.
 */
internal class `ConfigDataProvider$$SlyBinder`(
    private val observer: ConfigDataProvider,
    @Suppress("unused") private val bridge: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Only a RefreshConfigEvent payload reaches the provider; the cast drops anything else.
     */
    override fun handlerMessage(msg: Message) {
        (msg.obj as? RefreshConfigEvent)?.let { observer.onRefreshConfigEvent(it) }
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> =
        arrayListOf(SlyBridge.IMessage(RefreshConfigEvent::class.java, mainThread = true))
}
