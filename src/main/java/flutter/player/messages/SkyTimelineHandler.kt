/*
 * Serves the Flutter SkyTimelineApi by creating native SkyTimeline objects and storing them in the
 * shared timelines map under their native address. Later calls find their timeline through that
 * address. Snapshot and export results come back through native callbacks, and each reply or
 * notification to Dart is posted to the main-looper handler before it is sent. Export progress,
 * finish, error and cancellation checks go to Dart through an EncodingCallbackApi tagged with the
 * caller's callback id. A timeline must be created before any other call can find it, and dispose
 * removes it from the map before destroying it.
 */
package flutter.player.messages

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

import com.yy.skymedia.SkyEncodingCallback
import com.yy.skymedia.SkyVideoFrame
import com.yy.skymedia.fltBoolFalse
import com.yy.skymedia.fltBoolTrue
import com.yy.skymedia.toSkyEncodingParams

import java.io.ByteArrayOutputStream
import java.security.InvalidParameterException

import io.flutter.plugin.common.BinaryMessenger

class SkyTimelineHandler(val binaryMessenger: BinaryMessenger) : Messages.SkyTimelineApi {
    /**
     * Main-looper handler that every native callback goes through before it touches the messenger
     * or a result callback.
     */
    val handler: Handler

    init {
        handler = Handler(Looper.getMainLooper())
    }

    override fun dispose(data: Messages.NativeAddressMessage?) {
        // An address that is not in the map gives null, so nothing is destroyed. Removing the
        // entry first stops later lookups from reaching a destroyed timeline.
        val timeline = timelines.remove(data?.nativeAddress)
        if (timeline != null) {
            timeline.destory()
        }
    }

    override fun createTimeline(data: Messages.StringValueMessage?): Messages.NativeAddressMessage {
        if (data == null) {
            throw InvalidParameterException("createTimeline() is called with null param")
        }

        val skyTimeline = com.yy.skymedia.SkyTimeline(data.value)
        // The native address is both the handle returned to Dart and the key in the shared map,
        // which lets findTimeline resolve it on later calls.
        timelines[skyTimeline.nativeAddress] = skyTimeline

        val ret = Messages.NativeAddressMessage()
        ret.nativeAddress = skyTimeline.nativeAddress

        return ret
    }

    override fun snapCurrentVideo(
        data: Messages.NativeAddressMessage?,
        result: Messages.ResultCallback<Messages.BytesValueMessage>?
    ) {
        if (data == null) {
            throw InvalidParameterException("snapCurrentVideo is called with null param")
        }

        // With no registered timeline, no snapshot is taken and the result is null.
        val skyTimeline = data.findTimeline() ?: return replyWithNull(result)
        skyTimeline?.snapCurrentVideoAsync { frame: SkyVideoFrame? ->
            if (frame != null) {
                // 拷贝出bitmap, 然后释放掉frame
                val bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
                bitmap.copyPixelsFromBuffer(frame.getRGBA8Data())
                val baos = ByteArrayOutputStream()
                // Quality 100 keeps the most detail. The bytes stay in baos and become the reply
                // array only when the posted lambda runs.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                frame.release()
                handler.post { replyWithJpeg(result, baos) }
            } else {
                handler.post { replyWithNull(result) }
            }
        }
    }

    override fun exportVideoAsync(data: Messages.PlayFileMessage?) {
        if (data == null) {
            throw InvalidParameterException("exportVideoAsync is called with null param")
        }
        // The target address must be registered and both filePath and params must be present;
        // otherwise an IllegalStateException is thrown and no export starts.
        val skyTimeline = data.target.findTimeline()
        if (skyTimeline != null) {
            val filepath = data.filePath ?: throw IllegalStateException("filepath is null")
            val params = data.params?.toSkyEncodingParams() ?: throw IllegalStateException("params is null")
            // Each export gets its own ExportCallback, so its progress, finish, error and
            // cancellation messages carry this request's callbackId.
            skyTimeline.exportVideoAsync(filepath, params, ExportCallback(data.callbackId))
        } else {
            throw IllegalStateException("timeline is null")
        }
    }

    override fun snapVideoAtTime(
        data: Messages.TimelineTimeMessage?,
        result: Messages.ResultCallback<Messages.BooleanValueMessage>?
    ) {
        if (data == null) {
            throw InvalidParameterException("snapVideoAtTime is called with null param")
        }

        val skyTimeline = data.timeline.findTimeline() ?: return replyFalse(result)
        // With no registered timeline, nothing is snapped and the result is false.
        skyTimeline?.snapVideoAtTimeAsync(data.time.toDouble()) { frame: SkyVideoFrame? ->
            if (frame != null) {
                // Only whether a frame was produced is reported to Dart. The frame is released
                // right after the true reply is queued.
                handler.post { replyTrue(result) }
                frame.release()
            } else {
                handler.post { replyFalse(result) }
            }
        }
    }

    /**
     * Inner class so it can use the outer handler and binaryMessenger. Each native callback posts
     * to the main looper, which then sends a message over EncodingCallbackApi.
     */
    inner class ExportCallback(private val callbackId: Long) : SkyEncodingCallback {
        private val api: Messages.EncodingCallbackApi
        private var cancelled = false

        init {
            this.api = Messages.EncodingCallbackApi(binaryMessenger)
        }

        override fun onProgress(currentTime: Double, totalTime: Double) {
            handler.post { notifyProgress(currentTime, totalTime) }
        }

        override fun onFinish() {
            handler.post { notifyFinish() }
        }

        override fun onError(error: Int) {
            handler.post { notifyError(error) }
        }

        /**
         * Polling is asynchronous: the call queues a new query to Dart and returns the flag cached
         * from an earlier answer. So the first call returns false, and a cancel request is seen
         * only on a later call.
         */
        override fun shouldBeCancelled(): Boolean {
            // 检查是否已经被cancel
            handler.post { checkCancelled() }
            return cancelled
        }

        private fun notifyProgress(currentTime: Double, totalTime: Double) {
            val msg = Messages.ProgressMessage()
            msg.callbackId = callbackId
            msg.currentTime = currentTime
            msg.totalTime = totalTime
            // Replies from Dart to progress, finish and error notifications are ignored.
            api.onProgressInner(msg) { ignoreProgressReply(it) }
        }

        private fun ignoreProgressReply(unused: Void?) {
        }

        private fun notifyFinish() {
            val msg = Messages.LongValueMessage()
            msg.value = callbackId
            api.onFinishInner(msg) { ignoreFinishReply(it) }
        }

        private fun ignoreFinishReply(unused: Void?) {
        }

        private fun notifyError(error: Int) {
            val msg = Messages.CallbackErrorMessage()
            msg.callbackId = callbackId
            msg.error = error.toLong()
            api.onErrorInner(msg) { ignoreErrorReply(it) }
        }

        fun ignoreErrorReply(unused: Void?) {
        }

        private fun checkCancelled() {
            val msg = Messages.LongValueMessage()
            msg.value = callbackId
            // Dart's answer overwrites the cached cancelled flag that shouldBeCancelled reads.
            api.shouldBeCancelledInner(msg) { delMsg -> updateCancelled(delMsg) }
        }

        private fun updateCancelled(msg: Messages.BooleanValueMessage) {
            this.cancelled = msg.value
        }
    }

    companion object {
        /**
         * The reply helpers do nothing when no result callback was supplied.
         */
        private fun replyWithJpeg(
            result: Messages.ResultCallback<Messages.BytesValueMessage>?,
            baos: ByteArrayOutputStream
        ) {
            if (result != null) {
                val msg = Messages.BytesValueMessage()
                msg.value = baos.toByteArray()
                result.onResult(msg)
            }
        }

        private fun replyWithNull(result: Messages.ResultCallback<Messages.BytesValueMessage>?) {
            if (result != null) {
                result.onResult(null)
            }
        }

        private fun replyTrue(result: Messages.ResultCallback<Messages.BooleanValueMessage>?) {
            if (result != null) {
                result.onResult(fltBoolTrue)
            }
        }

        private fun replyFalse(result: Messages.ResultCallback<Messages.BooleanValueMessage>?) {
            if (result != null) {
                result.onResult(fltBoolFalse)
            }
        }
    }
}
