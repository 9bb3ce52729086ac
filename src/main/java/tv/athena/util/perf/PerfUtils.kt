/*
 * Forwards each perf call to a settable IPerfApi and does nothing while none is set.
 */
package tv.athena.util.perf

/**
 * perf info api util.
 */
object PerfUtils {
    /**
     * Null until assigned; while it is null, every call is a no-op and httpStart returns -1.
     */
    var perfProxy: IPerfApi? = null

    /**
     * JvmStatic lets Java callers write PerfUtils.httpStart(...) without going through INSTANCE.
     */
    @JvmStatic
    fun httpStart(scode: Int, uri: String): Int {
        // Example: with no proxy set, httpStart(0, "/a") skips the call and returns -1.
        return perfProxy?.httpStart(scode, uri) ?: -1
    }

    @JvmStatic
    fun httpEnd(scode: Int, requestId: Int, respCode: String) {
        perfProxy?.httpEnd(scode, requestId, respCode)
    }

    @JvmStatic
    fun yypStart(id: Int, uri: String, reqContext: String) {
        perfProxy?.yypStart(id, uri, reqContext)
    }

    @JvmStatic
    fun yypEnd(id: Int, reqContext: String, respCode: String) {
        perfProxy?.yypEnd(id, reqContext, respCode)
    }
}
