/*
 * Flushes this process's log, waits for the app's other processes to flush theirs, then starts a
 * LogUploadTask. When FeedbackImpl.supportMultiProcessLog is set, execute arms a forced upload
 * after DELAY_FORCE_TIME and broadcasts a start action. FeedbackEventBroadcastreceiver then adds
 * responding process names to processNameList through onProcessStartFlush and removes them through
 * onProcessEndFlush. Once the list is empty, the upload is scheduled after DELAY_TIME. startUpload
 * proceeds only while this task is FeedbackImpl.currentLogFlushTask and clears it afterwards, so a
 * second trigger returns early.
 */
package tv.athena.feedback.hide.logflush

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.LinkedList
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.FeedbackImpl
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_FLUSH_TASK_ID
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_ORIGIN_PROCESS
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_SEND_PROCESS
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.FEEDBACK_START_FLUSH_LOG_ACTION
import tv.athena.feedback.hide.logupload.LogUploadTask
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.taskexecutor.CoroutinesTask

class LogFlushTask(internal var feedbackData: FeedbackData) {
    val TAG = "LogFlushTask"
    /**
     * The identity hash serves as the task id in broadcasts; receivers compare it with
     * currentLogFlushTask.id.
     */
    val id = hashCode()
    /**
     * Processes that answered the start broadcast but have not yet reported the end of their
     * flush.
     */
    val processNameList = LinkedList<String>()
    val mainHandler = Handler(Looper.getMainLooper())
    val myProcessName = ProcessorUtils.getMyProcessName()

    val DELAY_TIME = 500L //(ms)间隔上次接到结束的消息延迟一段时间执行
    val DELAY_FORCE_TIME = 3000L //(ms)多进程flush强制执行时间


    private fun sendStartFlushAction(context: Context) {
        val intent = Intent(FEEDBACK_START_FLUSH_LOG_ACTION)
        intent.putExtra(EXTRA_SEND_PROCESS, myProcessName)
        intent.putExtra(EXTRA_ORIGIN_PROCESS, myProcessName)
        intent.putExtra(EXTRA_FLUSH_TASK_ID, id)
        context.sendBroadcast(intent)
    }

    /**
     * This process's own name is never added to the list; finishing its own flush calls
     * onProcessEndFlush, which removes nothing but runs tryStartUpload. With no other responders,
     * the upload follows 500 ms after the local flush.
     */
    fun execute() {
        if (FeedbackImpl.supportMultiProcessLog) {
            mainHandler.postDelayed(forceStartUploadRunnable, DELAY_FORCE_TIME) //超时后强制开始上传
            sendStartFlushAction(RuntimeInfo.sAppContext)
        }
        CoroutinesTask<Unit> {
            KLog.w(TAG, "反馈前的最后一条日志")
            Axis.getService(ILogService::class.java)?.flushBlocking(1000)
            KLog.w(TAG, "flushBlocking 完成")
        }.responseOn(CoroutinesTask.UI).onResponse {
            KLog.w(TAG, "supportMultiProcessLog ${FeedbackImpl.supportMultiProcessLog}")
            if (!FeedbackImpl.supportMultiProcessLog) {
                startUpload()
            } else {
                onProcessEndFlush(myProcessName)
            }
        }.run()
    }


    val tryStartUploadRunnable = object : Runnable {
        override fun run() {
            // Skipped once the forced upload has already run.
            if (processNameList.size == 0 && !hasForceUpload) {
                startUpload()
            }
        }
    }

    var hasForceUpload = false
    val forceStartUploadRunnable = object : Runnable {
        override fun run() {
            KLog.w(TAG, "forceStartUploadRunnable")
            hasForceUpload = true
            startUpload()
        }
    }

    private fun startUpload() {
        val currentLogFlushTask = FeedbackImpl.currentLogFlushTask
        if (currentLogFlushTask == null) {
            return
        }
        KLog.i(TAG, "准备执行打包上传逻辑 this.id: ${id}" + currentLogFlushTask.id)
        if (id != currentLogFlushTask.id) return
        KLog.i(TAG, "开始执行打包上传逻辑")
        val logUploadTask = LogUploadTask(feedbackData)
        logUploadTask.execute()
        FeedbackImpl.currentLogFlushTask = null
    }

    /**
     * Each time the list is empty, the pending try and the forced timeout are both cancelled and
     * the try is re-posted. For example, ends at t=0 and t=300 give an upload at t=800, with no
     * 3000 ms cap after that.
     */
    private fun tryStartUpload() {
        if (processNameList.size == 0) {
            mainHandler.removeCallbacks(tryStartUploadRunnable)
            mainHandler.removeCallbacks(forceStartUploadRunnable)
            mainHandler.postDelayed(tryStartUploadRunnable, DELAY_TIME)
        }
    }

    /**
     * A name added twice needs two end calls to clear, since remove drops one occurrence.
     */
    fun onProcessStartFlush(processName: String) {
        processNameList.add(processName)
    }

    fun onProcessEndFlush(processName: String?) {
        processNameList.remove(processName)
        tryStartUpload()
    }
}
