/*
 * Declares a configure-then-apply lifecycle: config() returns a chainable settings builder whose
 * apply() puts the settings into effect, after which flush calls and fileLogList have files to
 * work on.
 */
package tv.athena.klog.api

import java.io.File

/**
 * The file log service. Once configured and applied, it is KLog's implementation and writes
 * every line to logcat and to rolling files under its log path.
 */
interface ILogService {
    fun config(): ILogConfig

    /** Writes out what is buffered. */
    fun flush()

    /** Writes out what is buffered, waiting at most [timeoutMs]. */
    fun flushBlocking(timeoutMs: Long)

    /** The log files, newest first; null before the service is applied. */
    fun fileLogList(): Array<File?>?

    interface ILogConfig {
        // Both sizes are compared against file lengths, so they count bytes.
        fun logCacheMaxSize(size: Long): ILogConfig
        fun singleLogMaxSize(size: Long): ILogConfig
        fun logLevel(level: Int): ILogConfig
        fun processTag(tag: String): ILogConfig
        fun logPath(path: String): ILogConfig
        fun apply()
    }
}
