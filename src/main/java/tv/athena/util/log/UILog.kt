/*
 * Declares the log sink that ULog forwards to, offering one overload per level taking a format
 * string with arguments and one taking a lazy message lambda.
 */
package tv.athena.util.log

interface UILog {
    fun d(tag: String, format: String, vararg args: Any?)
    fun v(tag: String, format: String, vararg args: Any?)
    fun i(tag: String, format: String, vararg args: Any?)
    fun w(tag: String, format: String, vararg args: Any?)
    fun e(tag: String, format: String, error: Throwable? = null, vararg args: Any?)
    fun d(tag: String, msg: () -> Any)
    fun v(tag: String, msg: () -> Any)
    fun i(tag: String, msg: () -> Any)
    fun w(tag: String, msg: () -> Any)
    fun e(tag: String, msg: () -> Any, t: Throwable? = null)
}
