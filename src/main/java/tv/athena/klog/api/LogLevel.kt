/*
 * Integer levels in the order of FileLog's "VDIWE" letters, so level minus one indexes them.
 */
package tv.athena.klog.api

/**
 * Log levels, lowest first; the log service writes a line when its level is at least the set one.
 */
object LogLevel {
    const val LEVEL_VERBOSE = 1
    const val LEVEL_DEBUG = 2
    const val LEVEL_INFO = 3
    const val LEVEL_WARN = 4
    const val LEVEL_ERROR = 5
}
