/*
 * Retrofit endpoint that POSTs a purchase-history report body to /misc/report from a coroutine.
 */
package report.api

import com.fenlatra.net.Rsp

import retrofit2.http.Body
import retrofit2.http.POST

interface ReportApi {

    @POST("/misc/report")
    suspend fun submitReport(
        @Body body: ReportBody<PurchaseHistoryData>
    ): Rsp<String>
}
