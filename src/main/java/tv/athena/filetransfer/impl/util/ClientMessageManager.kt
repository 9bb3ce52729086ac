/*
 * Links the app to the FileTransferProcess service over a bound Messenger pair and routes each
 * transfer's results to the callback registered for its url. Requests go out through
 * sendMessageToService with replyTo set to the client messenger. Replies arrive on the main looper
 * in ClientHandler and are dispatched by result code. Terminal results drop the url's callback.
 * When the service disconnects, rebind fails every pending callback with TIMEOUT and binds again.
 */
package tv.athena.filetransfer.impl.util

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import java.util.concurrent.ConcurrentHashMap
import tv.athena.filetransfer.api.ErrorCode
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * @Description 管理客户端消息发送、接收
 */
object ClientMessageManager {

    private var TAG = "ClientMessageManager"
    /**
     * Sent as replyTo on every request, so the service's replies reach ClientHandler on the main
     * thread.
     */
    private var mClientMessenger = Messenger(ClientHandler())
    /**
     * Stays null until onServiceConnected runs, and sendMessageToService waits on it.
     */
    private var mServiceMessenger: Messenger? = null

    /**
     * Holds one callback per url, and the url is also the key that replies carry back.
     */
    private val callbacks = ConcurrentHashMap<String, IFileTransferCallback>()

    /**
     * Decremented on each HEART reply and reset to zero by rebind.
     */
    private var heartCount = 0

    /**
     * 客户端消息Handler
     */
    @SuppressLint("HandlerLeak")
    class ClientHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            msg?.let { dispatchClientMessage(it) }
        }
    }

    /**
     * 前台 处理客户端消息
     * 分发消息
     */
    private fun dispatchClientMessage(msg: Message) {
        // A message with no data is ignored, and a reply with no url looks up the empty key.
        val bundle = msg.data ?: return
        val url = bundle.getString("bundle_respond1") ?: ""
        val code = bundle.getInt("bundle_respond3")
        // May be null for an unregistered url, so each branch calls the callback only through ?.
        // but still runs its removal.
        val callback = callbacks[url]
        when (code) {
            // 进度
            1005 -> {
                callback?.onProgressChange(bundle.getInt("bundle_respond_msg"))
            }
            // 传输成功
            1006 -> {
                callback?.onComplete(bundle.getString("bundle_respond_msg") ?: "")
                // Removing the entry lets a later addIFileTransferCallback for the same url
                // succeed.
                callbacks.remove(url)
            }
            // 传输失败
            1007 -> {
                callback?.onFailure(
                    ErrorCode.TRANSFER_FAIL,
                    bundle.getString("bundle_respond_msg") ?: "文件传输失败！"
                )
                callbacks.remove(url)
            }
            // 任务创建结果
            1001 -> {
                // A successful creation keeps the callback for later progress and only a failed
                // one is reported and removed.
                if (!bundle.getBoolean("bundle_respond_msg")) {
                    callback?.onFailure(ErrorCode.CREATE_TASK_FAIL, "传输任务创建失败！")
                    callbacks.remove(url)
                }
            }
            // 取消结果
            1004 -> {
                // A false cancel result is ignored, and the transfer keeps its callback.
                if (bundle.getBoolean("bundle_respond_msg")) {
                    callback?.onCanceled()
                    callbacks.remove(url)
                }
            }
            // 暂停结果
            1003 -> {
                callback?.apply {
                    if (bundle.getBoolean("bundle_respond_msg")) {
                    onPaused()}
                }
            }
            // Heartbeat replies are not tied to any url's callback.
            MessageDef.HEART -> heartCount--
        }

    }


    /**
     * Returns false and keeps the existing callback when the url is already registered.
     */
    fun addIFileTransferCallback(
        url: String,
        callBack: IFileTransferCallback
    ): Boolean {
        if (callbacks[url] != null) {
            return false
        }
        callbacks[url] = callBack
        return true

    }
    /**
     * Unlike addIFileTransferCallback, this replaces any callback already held for the url.
     */
    fun addContinueCallback(
        url: String,
        callBack: IFileTransferCallback
    ) {
        callbacks[url] = callBack

    }

    /**
     * 绑定服务
     */
    fun bindService() {
        val intent = Intent(
            RuntimeInfo.getSAppContext(), FileTransferProcess::class.java
        )
        intent.action = "tv.athena.filetransfer.impl.service.FileTransferProcess"
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        RuntimeInfo.getSAppContext()?.bindService(
            intent, clientServiceConnection,
            Context.BIND_AUTO_CREATE
        )
        // Marks that unbindService must actually unbind.
        running = true
    }

    /**
     * Unbinds, fails every pending callback with TIMEOUT, clears them, binds again and resets the
     * heartbeat count.
     */
    fun rebind() {
        unbindService()
        callbacks.keys.forEach {
            callbacks[it]?.onFailure(ErrorCode.TIMEOUT, "filetransfer timeout exception!!!")
        }
        callbacks.clear()
        bindService()
        heartCount = 0
    }

    var running = false
    /**
     * 解绑服务
     */
    fun unbindService() {
        if (running) {
            RuntimeInfo.getSAppContext()?.unbindService(clientServiceConnection)
            running = false
        }
    }

    /**
     * 客户端到服务端消息管道 connection
     */
    private val clientServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            KLog.i(TAG, name.className)
            mServiceMessenger = Messenger(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mServiceMessenger = null
            // The service dropping out is treated as a timeout for all pending transfers.
            rebind()
        }
    }

    /**
     * 发送消息到服务端
     *
     * @param bundle 消息内容
     * @param code 消息标记
     */
    fun sendMessageToService(bundle: Bundle, code: Int) {
        // While not connected, the request reposts itself every 50 ms on the main looper until a
        // messenger exists.
        if (mServiceMessenger == null) {
            Handler(Looper.getMainLooper()).postDelayed({
                sendMessageToService(bundle, code)
            }, 50)
        } else {
            send(bundle, code)
        }
    }

    private fun send(bundle: Bundle, code: Int) {
        KLog.v(TAG, "send msg to service")
        val msg = Message.obtain()
        msg.data = bundle
        msg.what = code
        msg.replyTo = mClientMessenger
        try {
            mServiceMessenger?.send(msg)
        } catch (e: RemoteException) {
            KLog.e(TAG, "send error", e)
        }
    }
}
