/*
 * Each level d, i, v, w and e comes in three overloads: a lambda the sink calls to get the text, a
 * finished string, and a format string with its arguments. Only e carries a Throwable, and
 * logcatVisible switches the sink's echo to logcat on or off.
 */
package tv.athena.klog.api

/**
 * A log sink that KLog hands every call to once one is set as KLog.mLogImpl.
 */
interface ILog {
    fun logcatVisible(visible: Boolean)

    fun d(tag: String, message: () -> Any?)
    fun i(tag: String, message: () -> Any?)
    fun v(tag: String, message: () -> Any?)
    fun w(tag: String, message: () -> Any?)
    fun e(tag: String, message: () -> Any?, error: Throwable?)

    fun d(tag: String, message: String)
    fun i(tag: String, message: String)
    fun v(tag: String, message: String)
    fun w(tag: String, message: String)
    fun e(tag: String, message: String, error: Throwable?)

    fun d(tag: String, format: String, vararg args: Any?)
    fun i(tag: String, format: String, vararg args: Any?)
    fun v(tag: String, format: String, vararg args: Any?)
    fun w(tag: String, format: String, vararg args: Any?)
    fun e(tag: String, format: String, error: Throwable?, vararg args: Any?)
}
