/*
 * Runs the request block in a child coroutine scope and turns errors thrown directly by it into a
 * logged Rsp with code -925.
 */
package com.fenlatra.net

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import tv.athena.klog.api.KLog

suspend fun apiCall(
    block: suspend CoroutineScope.() -> Rsp<Any?>
): Rsp<Any?> = coroutineScope {
    try {
        block()
    } catch (e: Throwable) {
        KLog.e("NetViewModel", "request error", e)
        Rsp(code = -925, msg = e.toString())
    }
}
