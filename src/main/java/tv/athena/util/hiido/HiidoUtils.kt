/*
 * Records each report as one info line through KLog, tagged HiidoUtils, with all four values.
 */
package tv.athena.util.hiido

import tv.athena.klog.api.KLog

/**
 * Return-code metrics of the app's HTTP calls, recorded under the app's metrics code.
 */
object HiidoUtils {
    @JvmStatic
    fun reportReturnCode(sCode: Int, url: String, cost: Long, code: String) {
        KLog.i("HiidoUtils", "returnCode sCode=$sCode url=$url cost=$cost code=$code")
    }
}
