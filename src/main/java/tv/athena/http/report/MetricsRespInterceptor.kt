/*
 * Response interceptor that reports each request's status code, URL and cost under a fixed app
 * code, doing this work inside a CoroutinesTask rather than inline.
 */
package tv.athena.http.report

import android.util.Log

import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.IResponseInterceptor
import tv.athena.util.hiido.HiidoUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class MetricsRespInterceptor(var appScode: Int) : IResponseInterceptor {
    override fun intercept(request: IRequest<*>, response: IResponse<*>?, cost: Long, throwable: Throwable?) {
        CoroutinesTask {
            // A missing response or status code is reported as "-1".
            val httpStatus: String = response?.getStatusCode()?.toString() ?: "-1"
            var requestUrl: String = request.getUrl() ?: "unKnow"
            // Query strings are dropped, so "/p?id=1" is reported as "/p".
            if (requestUrl.contains("?")) {
                requestUrl = requestUrl.substring(0, requestUrl.indexOf("?"))
            }
            Log.d("HttpReport", "sCode : ${appScode} ,url : ${requestUrl}---> statusCode : $httpStatus" +
                    "  --->cost : $cost")
            HiidoUtils.reportReturnCode(appScode, requestUrl, cost, httpStatus)
        }.run()
    }
}
