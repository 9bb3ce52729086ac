package report.api

import com.fenlatra.net.Rsp

import ha.a_2
import ha.o_2

interface ReportApi {

    /**
     * Sends one report envelope carrying purchase history; the reply wraps a string.
     */
    @o_2("/misc/report")
    suspend fun submitReport(
        @a_2 body: ReportBody<PurchaseHistoryData>
    ): Rsp<String>
}
