/*
 * Forwards each call unchanged to the matching ILog overload when one is installed, and otherwise
 * writes it to android.util.Log. The fallback has to produce the final text itself, invoking the
 * lambda or applying String.format, because Log takes only strings.
 */
package tv.athena.klog.api

import android.util.Log

/**
 * The app's log facade. When mLogImpl is null, every call goes to android.util.Log.
 */
object KLog {
    @JvmStatic
    var mLogImpl: ILog? = null

    @JvmStatic
    fun d(tag: String, message: String) {
        // The elvis falls through to Log only when mLogImpl is null, since every ILog method
        // returns Unit, which is never null.
        mLogImpl?.d(tag, message) ?: Log.d(tag, message)
    }

    @JvmStatic
    fun i(tag: String, message: String) {
        mLogImpl?.i(tag, message) ?: Log.i(tag, message)
    }

    @JvmStatic
    fun v(tag: String, message: String) {
        mLogImpl?.v(tag, message) ?: Log.v(tag, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        mLogImpl?.w(tag, message) ?: Log.w(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        e(tag, message, null)
    }

    @JvmStatic
    fun e(tag: String, message: String, error: Throwable?) {
        mLogImpl?.e(tag, message, error) ?: Log.e(tag, message, error)
    }

    @JvmStatic
    fun d(tag: String, message: () -> Any?) {
        // With no ILog the lambda runs at once, and a null result is logged as the text null.
        mLogImpl?.d(tag, message) ?: Log.d(tag, message().toString())
    }

    @JvmStatic
    fun i(tag: String, message: () -> Any?) {
        mLogImpl?.i(tag, message) ?: Log.i(tag, message().toString())
    }

    @JvmStatic
    fun v(tag: String, message: () -> Any?) {
        mLogImpl?.v(tag, message) ?: Log.v(tag, message().toString())
    }

    @JvmStatic
    fun w(tag: String, message: () -> Any?) {
        mLogImpl?.w(tag, message) ?: Log.w(tag, message().toString())
    }

    @JvmStatic
    fun e(tag: String, message: () -> Any?, error: Throwable? = null) {
        mLogImpl?.e(tag, message, error) ?: Log.e(tag, message().toString(), error)
    }

    @JvmStatic
    fun d(tag: String, format: String, vararg args: Any?) {
        mLogImpl?.d(tag, format, *args) ?: Log.d(tag, format.format(*args))
    }

    @JvmStatic
    fun i(tag: String, format: String, vararg args: Any?) {
        mLogImpl?.i(tag, format, *args) ?: Log.i(tag, format.format(*args))
    }

    @JvmStatic
    fun v(tag: String, format: String, vararg args: Any?) {
        mLogImpl?.v(tag, format, *args) ?: Log.v(tag, format.format(*args))
    }

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any?) {
        mLogImpl?.w(tag, format, *args) ?: Log.w(tag, format.format(*args))
    }

    @JvmStatic
    fun e(tag: String, format: String, vararg args: Any?) {
        // Passes a null error so the call still reaches ILog's format overload, whose Throwable
        // comes before the args.
        mLogImpl?.e(tag, format, null, *args) ?: Log.e(tag, format.format(*args))
    }

    @JvmStatic
    fun e(tag: String, format: String, error: Throwable?, vararg args: Any?) {
        mLogImpl?.e(tag, format, error, *args) ?: Log.e(tag, format.format(*args), error)
    }
}
