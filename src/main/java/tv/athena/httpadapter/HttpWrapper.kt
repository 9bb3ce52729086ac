/*
 * Gathers request settings in mutable fields and builds a request through the IHttpService that
 * Axis returns. It then either sends the request asynchronously or runs it in place. enqueue sends
 * results to the lambdas stored by onSuccess and onFail, and reads them only when the response
 * arrives. exclude returns the response directly and ignores both lambdas.
 */
package tv.athena.httpadapter

import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

class HttpWrapper<T> {

    var url: String = ""

    var method: String = "GET"

    var headers: Map<String, String>? = null

    var params: Map<String, String>? = null

    var body: Any? = null

    /**
     * Both defaults do nothing, so an outcome with no registered handler is silently dropped.
     */
    private var _success: (T) -> Unit = {}

    private var _fail: (IRequest<T>, Throwable) -> Unit = { _, _  -> }

    fun enqueue(clazz: Class<T>) {
        val service = Axis.getService(IHttpService::class.java)
        val request = service?.buildRequest(clazz)?.apply {
            setUrl(this@HttpWrapper.url)
            setMethod(this@HttpWrapper.method)
            addHeaders(this@HttpWrapper.headers)
            addHttpParams(this@HttpWrapper.params)
            // The body is set only when non-null, so a null body leaves the request's own default.
            this@HttpWrapper.body?.apply {
                setBody(this)
            }
        }
        // If no service is found or buildRequest yields null, nothing is sent and neither callback
        // runs.
        if (request != null) {
            request.enqueue(object : ICallback<T> {
                override fun onResponse(response: IResponse<T>) {
                    val success = response.result
                    // A response whose result is null counts as failure, reported with its status
                    // code.
                    success?.apply {
                        _success(this)
                    } ?: let {
                        _fail(request, Exception("statusCode :${response.statusCode} result is null"))
                    }
                }

                override fun onFailure(request: IRequest<T>, e: Throwable?) {
                    // A null throwable is replaced so the fail handler always gets a non-null
                    // Throwable.
                    _fail(request, e ?: Exception("http request error "))
                }
            })
        }
    }

    /**
     * Blocks on execute(); returns null when no service or request could be built.
     */
    fun exclude(clazz: Class<T>): IResponse<T>? {
        val service = Axis.getService(IHttpService::class.java)
        return service?.buildRequest(clazz)?.apply {
            setUrl(this@HttpWrapper.url)
            setMethod(this@HttpWrapper.method)
            addHeaders(this@HttpWrapper.headers)
            addHttpParams(this@HttpWrapper.params)
            this@HttpWrapper.body?.apply {
                setBody(this)
            }
        }?.execute()
    }

    fun onFail(onError: (IRequest<T>, Throwable) -> Unit) {
        _fail = onError
    }

    fun onSuccess(onSuccess: (T) -> Unit) {
        _success = onSuccess
    }
}
