/*
 * Declares paired start and end callbacks for HTTP and yyp requests; only httpStart returns a
 * value to its caller.
 */
package tv.athena.util.perf

/**
 * perf info api interface.
 */
interface IPerfApi {
    fun httpStart(scode: Int, uri: String): Int
    fun httpEnd(scode: Int, requestId: Int, respCode: String)
    fun yypStart(id: Int, uri: String, reqContext: String)
    fun yypEnd(id: Int, reqContext: String, respCode: String)
}
