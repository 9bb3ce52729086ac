/*
 * Bridges the crash-report library's ILog interface to KLog, replacing a null tag with "TAG" and a
 * null message with "msg=null" so KLog never receives null. Every overload that takes a message
 * plus a Throwable logs through KLog.e, whatever its level name. The two-argument w logs at warn
 * level.
 */
package tv.athena.crash.impl.log

import com.yy.sdk.crashreport.ILog

import tv.athena.klog.api.KLog

const val MSG_CONTENT = "msg=null"
const val MSG_TAG = "TAG"

internal class CrashLogAdapter : ILog {
    override fun d(tag: String?, msg: String?) {
        KLog.d(tag ?: MSG_TAG, msg ?: MSG_CONTENT)
    }

    override fun e(tag: String?, msg: String?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT)
    }

    override fun i(tag: String?, msg: String?) {
        KLog.i(tag ?: MSG_TAG, msg ?: MSG_CONTENT)
    }

    override fun v(tag: String?, msg: String?) {
        KLog.v(tag ?: MSG_TAG, msg ?: MSG_CONTENT)
    }

    override fun w(tag: String?, msg: String?) {
        KLog.w(tag ?: MSG_TAG, msg ?: MSG_CONTENT)
    }

    override fun d(tag: String?, msg: String?, e: Throwable?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT, e)
    }

    override fun e(tag: String?, msg: String?, e: Throwable?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT, e)
    }

    override fun i(tag: String?, msg: String?, e: Throwable?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT, e)
    }

    override fun v(tag: String?, msg: String?, e: Throwable?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT, e)
    }

    override fun w(tag: String?, msg: String?, e: Throwable?) {
        KLog.e(tag ?: MSG_TAG, msg ?: MSG_CONTENT, e)
    }

    override fun w(tag: String?, e: Throwable?) {
        // Only the throwable's stack frames are logged, one per line, without its message or
        // cause; a null throwable logs "msg=null".
        KLog.w(tag ?: MSG_TAG, e?.stackTrace?.joinToString("\n") ?: MSG_CONTENT)
    }
}
