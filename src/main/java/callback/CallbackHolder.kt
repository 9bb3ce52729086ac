/*
 * Keeps one optional Callback with the onImmersionBarInit step; getCallback returns it, null while
 * unset.
 */
package callback

/**
 * The callback that the UI components tell of their steps; there is none unless the app sets one.
 */
object CallbackHolder {
    interface Callback {
        fun onImmersionBarInit()
    }

    private var callback: Callback? = null

    fun getCallback(): Callback? = callback
}
