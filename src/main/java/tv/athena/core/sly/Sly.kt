/*
 * Public facade for the message bus: subscribe, unSubscribe and postMessage forward directly to
 * SlyBridge, which holds all state.
 */
package tv.athena.core.sly

class Sly {
    companion object {
        fun subscribe(observer: Any): Boolean {
            return SlyBridge.subscribe(observer)
        }
        fun unSubscribe(observer: Any): Boolean {
            return SlyBridge.unSubscribe(observer)
        }
        fun postMessage(message: SlyMessage) {
            SlyBridge.sendMessage(message)
        }
    }
}
