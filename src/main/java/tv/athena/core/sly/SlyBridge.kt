/*
 * Routes posted messages to handler objects made by generated "$$SlyBinder" classes for subscribed
 * observers. subscribe builds one handler per class declaring @MessageBinding methods, records it
 * under the observer, and indexes it by each event it lists. sendMessage finds the handlers for
 * the message's exact class and runs each inline, on the main looper, or on a background thread. A
 * fair read-write lock lets posts run together while index changes are exclusive.
 */
package tv.athena.core.sly

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

import tv.athena.annotation.MessageBinding

internal object SlyBridge : Handler.Callback {
    private const val TAG = "SlyBridge"

    private val mIoThread = HandlerThread("SlyBridgeIOThread")
    private lateinit var mIoHandler: Handler
    private val mMainHandler = Handler(Looper.getMainLooper(), this)
    /**
     * Event class to (handler to its options); keyed by exact class, so handlers of a parent event
     * class miss subclass messages.
     */
    private val mMessageCenter = ConcurrentHashMap<Class<*>, HashMap<IMessageHandler, IMessage>>()
    /**
     * Observer to its handlers; an entry marks the observer as subscribed.
     */
    private val mSlyCenter = ConcurrentHashMap<Any, ArrayList<IMessageHandler>>()
    private val mLock = ReentrantReadWriteLock(true)

    init {
        mIoThread.start()
        mIoHandler = Handler(mIoThread.looper, this)
    }

    /**
     * Checks public methods, inherited ones included.
     */
    private fun Any.existMessageBinding(): Boolean {
        return (this::class.java).methods.any {
            it.getAnnotation(MessageBinding::class.java) != null
        }
    }

    private fun register(handler: IMessageHandler) {
        mLock.writeLock().let {
            it.lock()
            handler.messages().forEach {
                (mMessageCenter[it.event] ?: hashMapOf<IMessageHandler, IMessage>().also {
                    map -> mMessageCenter[it.event] = map
                })[handler] = it
            }
            it.unlock()
        }
    }

    private fun unregister(handler: IMessageHandler) {
        mLock.writeLock().let {
            it.lock()
            handler.messages().forEach {
                mMessageCenter[it.event]?.remove(handler)
            }
            it.unlock()
        }
    }

    /**
     * Each handler gets its own Message wrapping the same SlyMessage.
     */
    fun sendMessage(message: SlyMessage) {
        mLock.readLock().lock()
        // The lock is released even when a sync handler throws.
        try {
            mMessageCenter[message::class.java]?.iterator()?.forEach {
                val sync = it.value.sync
                val mainThread = it.value.mainThread
                val delay = it.value.delay
                val msg = Message().also {
                    msg -> msg.obj = message
                }
                when {
                    // sync overrides mainThread and ignores delay: it runs on the caller's thread
                    // under the read lock.
                    sync -> {
                        it.key.handlerMessage(msg)
                    }
                    mainThread -> {
                        // The Runnable is run by the Handler instead of handleMessage, after delay
                        // milliseconds when positive.
                        Message.obtain(mMainHandler, {
                            it.key.handlerMessage(msg)
                        }).run {
                            if (delay > 0) {
                                mMainHandler.sendMessageDelayed(this, delay)
                            } else {
                                mMainHandler.sendMessage(this)
                            }
                        }
                    }
                    else -> {
                        // Async deliveries are already queued, so an unSubscribe before they run
                        // does not cancel them.
                        Message.obtain(mIoHandler, {
                            it.key.handlerMessage(msg)
                        }).run {
                            if (delay > 0) {
                                mIoHandler.sendMessageDelayed(this, delay)
                            } else {
                                mIoHandler.sendMessage(this)
                            }
                        }
                    }
                }
            }
        } finally {
            mLock.readLock().unlock()
        }
    }

    fun subscribe(observer: Any): Boolean {
        // Already subscribed, or no @MessageBinding method: returns false, changing nothing.
        return if (mSlyCenter[observer] == null && observer.existMessageBinding()) {
            try {
                // One generated "$$SlyBinder" per declaring class, created and registered one after another
                observer
                    .javaClass
                    .methods
                    .asSequence()
                    .mapNotNull { it.takeIf { it.getAnnotation(MessageBinding::class.java) != null } }
                    .map { it.declaringClass.name }
                    .distinct()
                    .map { Class.forName("$it\$\$SlyBinder").getDeclaredConstructor(Class.forName(it), SlyBridge::class.java).apply {
                        isAccessible = true
                    }.newInstance(observer, this@SlyBridge) }
                    .all {
                        if (it is IMessageHandler) {
                            synchronized(observer) {
                                mSlyCenter.let { map ->
                                    (map[observer] ?: arrayListOf()).also { list ->
                                        list.add(it)
                                    }.run {
                                        map[observer] = this
                                    }
                                }
                            }
                            // Recorded under the observer before registering, so unSubscribe can
                            // reach it even if a later binder fails.
                            this@SlyBridge.register(it)
                            true
                        } else {
                            false
                        }
                    }
            } catch (e: Exception) {
                Log.e(TAG, "$observer subscribe sly fail, the reason is ${e.message}")
                false
            }
        } else {
            false
        }
    }

    fun unSubscribe(observer: Any): Boolean {
        // True only for a subscribed observer; each handler leaves every event it bound.
        return if (mSlyCenter[observer] != null) {
            mSlyCenter.remove(observer)?.let {
                synchronized(observer) {
                    it.forEach {
                        this@SlyBridge.unregister(it)
                    }
                    it.clear()
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * Messages posted here carry a Runnable, which Handler runs before this callback.
     */
    override fun handleMessage(msg: Message): Boolean {
        return true
    }

    interface IMessageHandler {
        fun handlerMessage(msg: Message)
        fun messages(): ArrayList<IMessage>
    }

    /**
     * Defaults deliver asynchronously on the main thread with no delay.
     */
    class IMessage (
            var event: Class<*>,
            var mainThread: Boolean = true,
            var sync: Boolean = false,
            var delay: Long = 0L
    )
}
