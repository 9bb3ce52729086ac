/*
 * Runs a broadcast handshake that lets every process of the app flush its log before a feedback
 * upload. The initiating LogFlushTask broadcasts a start action. Each other process answers with a
 * response broadcast, flushes its log on a background coroutine, then broadcasts an end action
 * whether the flush succeeded or failed. In the process holding FeedbackImpl.currentLogFlushTask,
 * a response adds the sender to that task's pending list and an end message removes it, matched by
 * task id. Every message carries the sending process, the originating process and the task id.
 */
package tv.athena.feedback.hide.logflush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlin.text.split
import tv.athena.core.axis.Axis
import tv.athena.feedback.hide.FeedbackImpl
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class FeedbackEventBroadcastreceiver : BroadcastReceiver() {
    val TAG = "FeedbackEventBroadcastreceiver"

    /**
     * Action names and extra keys shared with LogFlushTask, which builds the start broadcast with
     * these same keys.
     */
    companion object {
        val FEEDBACK_START_FLUSH_LOG_ACTION = "FEEDBACK_START_FLUSH_LOG_ACTION"
        val FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION =
            "FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION" //返回 开始flush 结果
        val FEEDBACK_END_FLUSH_LOG_ACTION = "FEEDBACK_END_FLUSH_LOG_ACTION"

        val EXTRA_FLUSH_TASK_ID = "EXTRA_FLUSH_TASK_ID"
        val EXTRA_SEND_PROCESS = "EXTRA_SEND_PROCESS" //发送消息的进程
        val EXTRA_ORIGIN_PROCESS = "EXTRA_ORIGIN_PROCESS" //消息的起源进程 可以是主进程也可以是子进程
    }


    /**
     * Ignored unless a task is active in this process and its id matches; a missing id extra reads
     * as 0.
     */
    private fun onReceiveEndFlush(context: Context, intent: Intent) {
        KLog.d(TAG, "onReceiveEndFlush")
        val currentLogFlushTask = FeedbackImpl.currentLogFlushTask
        if (currentLogFlushTask != null && currentLogFlushTask.id == intent.getIntExtra(
                EXTRA_FLUSH_TASK_ID,
                0
            )
        ) {
            currentLogFlushTask.onProcessEndFlush(intent.getStringExtra(EXTRA_SEND_PROCESS))
        }
    }

    /**
     * A response without a sender name is dropped, so only named processes are added to the
     * pending list that the task waits on.
     */
    private fun onReceiveResponseStartFlush(context: Context, intent: Intent) {
        KLog.d(TAG, "onReceiveResponseStartFlush")
        val currentLogFlushTask = FeedbackImpl.currentLogFlushTask
        if (currentLogFlushTask != null && currentLogFlushTask.id == intent.getIntExtra(
                EXTRA_FLUSH_TASK_ID,
                0
            )
        ) {
            val toProcessName = intent.getStringExtra(EXTRA_SEND_PROCESS) ?: return
            currentLogFlushTask.onProcessStartFlush(toProcessName)
        }
    }

    /**
     * The response is sent before the flush starts. flushBlocking runs off the UI thread with the
     * argument 1000, and the end message is sent on the UI thread on both success and error, so
     * the initiator always hears back unless the broadcast is lost.
     */
    private fun onReceiveStartFlush(context: Context, intent: Intent) {
        sendResponseStartFlush(context, intent)
        CoroutinesTask<Unit?> {
            Axis.getService(ILogService::class.java)?.flushBlocking(1000)
        }
            .responseOn(CoroutinesTask.UI)
            .errorOn(CoroutinesTask.UI)
            .onError {
                sendEndFlush(context, intent)
            }
            .onResponse {
                sendEndFlush(context, intent)
            }.run()
    }

    /**
     * Echoes the task id and records the incoming sender as origin. For example, a start from
     * "com.app" handled in "com.app:push" yields an end with sender "com.app:push" and origin
     * "com.app".
     */
    private fun sendEndFlush(context: Context, intent: Intent) {
        KLog.d(TAG, "sendEndFlush")
        val intent_send = Intent(FEEDBACK_END_FLUSH_LOG_ACTION)
        intent_send.putExtra(EXTRA_SEND_PROCESS, ProcessorUtils.getMyProcessName())
        intent_send.putExtra(EXTRA_ORIGIN_PROCESS, intent.getStringExtra(EXTRA_SEND_PROCESS))
        intent_send.putExtra(
            EXTRA_FLUSH_TASK_ID,
            intent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0)
        )
        context.sendBroadcast(intent_send)
    }

    /**
     * Built the same way as the end message, so the task id lets the initiating task match this
     * reply.
     */
    private fun sendResponseStartFlush(context: Context, intent: Intent) {
        KLog.d(TAG, "sendResponseStartFlush")
        val intent_response = Intent(FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION)
        intent_response.putExtra(EXTRA_SEND_PROCESS, ProcessorUtils.getMyProcessName())
        intent_response.putExtra(
            EXTRA_ORIGIN_PROCESS,
            intent.getStringExtra(EXTRA_SEND_PROCESS)
        )
        intent_response.putExtra(
            EXTRA_FLUSH_TASK_ID,
            intent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0)
        )
        context.sendBroadcast(intent_response)
    }

    override fun onReceive(context: Context, intent: Intent) {
        KLog.d(TAG, "onReceive action ${intent}.action")
        KLog.d(TAG, "getMyProcessName ${ProcessorUtils.getMyProcessName()} EXTRA_SEND_PROCESS ${intent.getStringExtra(EXTRA_SEND_PROCESS)}")
        // Broadcasts also reach the process that sent them, so its own messages stop here.
        if (ProcessorUtils.getMyProcessName() == intent.getStringExtra(EXTRA_SEND_PROCESS)) return// 自己的进程发的消息，忽略
        // Only processes of the same app (the name before ':') take part.
        if (intent.getStringExtra(EXTRA_ORIGIN_PROCESS)?.split(':')?.get(0) != ProcessorUtils.getMyProcessName()?.split(':')?.get(0)) {
            return
        }
        // For example, an origin of "com.app" and this process "com.app:push" both reduce to
        // "com.app", so the message reaches the dispatch below.
        val action = intent.action

        // Any other action is ignored.
        if (action == FEEDBACK_START_FLUSH_LOG_ACTION) {
            onReceiveStartFlush(context, intent)
        } else if (action == FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION) {
            onReceiveResponseStartFlush(context, intent)
        } else if (action == FEEDBACK_END_FLUSH_LOG_ACTION) {
            onReceiveEndFlush(context, intent)
        }
    }
}
