/*
 * Wraps another ILog and forwards each logging call with its tag passed through buildTag, leaving
 * messages, errors and format arguments untouched. buildTag can prefix the tag with the calling
 * thread, so output shows where each line came from. LogConfigurer installs it with useOriginTag
 * set, which keeps tags as given. A null delegate turns each logging call into a no-op.
 */
package com.prirara.vstyle.log

import com.prirara.vstyle.util.isMainThread
import tv.athena.klog.api.ILog
import tv.athena.util.RuntimeInfo

/**
 * 打印日志时自动处理日志 Tag 前缀
 * @param useOriginTag 为 true 打印日志时使用原始 Tag，否则使用自动处理后的Tag
 */
class TagPrefixLog(private val delegate: ILog?, private val useOriginTag: Boolean): ILog {

    fun buildTag(tag: Any?): String {
        // Null becomes an empty tag, and other non-string objects use their class's simple name.
        var originTag = when (tag) {
            null -> ""
            is String -> tag
            else -> tag.javaClass.simpleName
        }

        // Tags that already start with '[' are left as they are, so a tag that already has a
        // prefix, or passes through twice, ends up with only one.
        if (!useOriginTag && !originTag.startsWith('[')) {
            // Only the main thread of the main process gets [MainThread]. Anywhere else, a thread
            // named worker with id 42 turns Foo into [worker-42]Foo.
            val prefix = if (RuntimeInfo.sIsMainProcess) {
                if (isMainThread) {
                    "[MainThread]"
                } else {
                    val thread = Thread.currentThread()
                    "[${thread.name}-${thread.id}]"
                }
            } else {
                val thread = Thread.currentThread()
                "[${thread.name}-${thread.id}]"
            }
            originTag = "${prefix}${originTag}"
        }

        return originTag
    }
    override fun logcatVisible(visible: Boolean) {
    }

    /**
     * Lambda messages are handed over unevaluated, so the delegate decides whether to build the
     * text.
     */
    override fun d(tag: String, message: () -> Any?) {
        delegate?.d(buildTag(tag), message)
    }

    override fun e(tag: String, message: () -> Any?, error: Throwable?) {
        delegate?.e(buildTag(tag), message, error)
    }

    override fun i(tag: String, message: () -> Any?) {
        delegate?.i(buildTag(tag), message)
    }

    override fun v(tag: String, message: () -> Any?) {
        delegate?.v(buildTag(tag), message)
    }

    override fun w(tag: String, message: () -> Any?) {
        delegate?.w(buildTag(tag), message)
    }

    override fun d(tag: String, message: String) {
        delegate?.d(buildTag(tag), message)
    }

    override fun e(tag: String, message: String, error: Throwable?) {
        delegate?.e(buildTag(tag), message, error)
    }

    override fun i(tag: String, message: String) {
        delegate?.i(buildTag(tag), message)
    }

    override fun v(tag: String, message: String) {
        delegate?.v(buildTag(tag), message)
    }

    override fun w(tag: String, message: String) {
        delegate?.w(buildTag(tag), message)
    }

    override fun d(tag: String, format: String, vararg args: Any?) {
        delegate?.d(buildTag(tag), format, *args)
    }

    override fun e(tag: String, format: String, error: Throwable?, vararg args: Any?) {
        delegate?.e(buildTag(tag), format, error, *args)
    }

    override fun i(tag: String, format: String, vararg args: Any?) {
        delegate?.i(buildTag(tag), format, *args)
    }

    override fun v(tag: String, format: String, vararg args: Any?) {
        delegate?.v(buildTag(tag), format, *args)
    }

    override fun w(tag: String, format: String, vararg args: Any?) {
        delegate?.w(buildTag(tag), format, *args)
    }
}
