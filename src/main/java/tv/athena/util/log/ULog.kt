/*
 * Routes each log call to the UILog stored in mLogImpl when one is set, and otherwise to
 * android.util.Log. Lambda overloads hand the delegate the lambda itself and only call it on the
 * fallback path. Format overloads build their text with formatCompat only on that same path. Error
 * levels append the throwable's stack trace when one is given.
 */
package tv.athena.util.log

import android.util.Log
import tv.athena.util.extension.formatCompat

object ULog {
    /**
     * Shared by every method here: once assigned, every later call goes to this implementation,
     * and setting it back to null restores android.util.Log output.
     */
    var mLogImpl: UILog? = null

    @JvmStatic
    fun d(tag: String, message: () -> Any) {
        if (mLogImpl != null) {
            // The message lambda is passed unevaluated, so the implementation decides whether to
            // build the text.
            mLogImpl?.d(tag, message)
        } else {
            Log.d(tag, message().toString())
        }
    }

    @JvmStatic
    fun v(tag: String, message: () -> Any) {
        if (mLogImpl != null) {
            mLogImpl?.v(tag, message)
        } else {
            Log.v(tag, message().toString())
        }
    }

    @JvmStatic
    fun i(tag: String, message: () -> Any) {
        if (mLogImpl != null) {
            mLogImpl?.i(tag, message)
        } else {
            Log.i(tag, message().toString())
        }
    }

    @JvmStatic
    fun w(tag: String, message: () -> Any) {
        if (mLogImpl != null) {
            mLogImpl?.w(tag, message)
        } else {
            Log.w(tag, message().toString())
        }
    }

    @JvmStatic
    fun e(tag: String, message: () -> Any, e: Throwable? = null) {
        if (mLogImpl != null) {
            mLogImpl?.e(tag, message, e)
        } else {
            // A non-null throwable yields the message, then " \nException occurs at ", then the
            // stack trace and a trailing " \n".
            val content: String = if (e != null) {
                message().toString() + " \nException occurs at " + Log.getStackTraceString(e) + " \n"
            } else {
                message().toString()
            }
            Log.e(tag, content)
        }
    }

    @JvmStatic
    fun d(tag: String, format: String, vararg args: Any?) {
        if (mLogImpl != null) {
            mLogImpl?.d(tag, format, *args)
        } else {
            Log.d(tag, format.formatCompat(*args))
        }
    }

    @JvmStatic
    fun v(tag: String, format: String, vararg args: Any?) {
        if (mLogImpl != null) {
            mLogImpl?.v(tag, format, *args)
        } else {
            Log.v(tag, format.formatCompat(*args))
        }
    }

    @JvmStatic
    fun i(tag: String, format: String, vararg args: Any?) {
        if (mLogImpl != null) {
            mLogImpl?.i(tag, format, *args)
        } else {
            Log.i(tag, format.formatCompat(*args))
        }
    }

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any?) {
        if (mLogImpl != null) {
            mLogImpl?.w(tag, format, *args)
        } else {
            Log.w(tag, format.formatCompat(*args))
        }
    }

    /**
     * Since error comes before the varargs, positional arguments after format bind to error first,
     * so pass null or use named arguments to supply format arguments without a throwable.
     */
    @JvmStatic
    fun e(tag: String, format: String, error: Throwable? = null, vararg args: Any?) {
        if (mLogImpl != null) {
            mLogImpl?.e(tag, format, error, *args)
        } else {
            Log.e(tag, if (error != null) {
                // Unlike the lambda variant, no trailing " \n" follows the stack trace here.
                format.formatCompat(*args) + " \nException occurs at " + Log.getStackTraceString(error)
            } else {
                format.formatCompat(*args)
            })
        }
    }
}
