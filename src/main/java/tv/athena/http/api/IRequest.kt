package tv.athena.http.api

import tv.athena.http.api.callback.ICallback

/**
 * T is the result type carried by the IResponse that execute() returns or that the callback
 * receives. Setters return the same request so calls can chain, except setBody, which returns
 * nothing. getHeaders and getHttpParams hand out mutable maps. execute() runs synchronously, while
 * enqueue() reports through the callback instead.
 */
interface IRequest<T> {

    /**
     * Get request url.
     *
     * @return Request url.
     */
    fun getUrl(): String

    /**
     * Set a new url.
     *
     * @param url IRequest url.
     * @return IRequest
     */
    fun setUrl(url: String): IRequest<T>

    /**
     * Get request method.
     *
     * @return Request method.
     */
    fun getMethod(): String

    /**
     * Get request headers.
     *
     * @return Headers in Map.
     */
    fun getHeaders(): MutableMap<String, String>

    /**
     * Get request header.
     *
     * @param name key
     * @return value
     */
    fun getHeader(name: String): String?

    /**
     * Get http params
     *
     * @return Request http params.
     */
    fun getHttpParams(): MutableMap<String, String>

    /**
     * Get http param
     *
     * @return http param.
     */
    fun getHttpParam(name: String): String?

    /**
     * Set the method for this request.
     *
     * @param method adjective for requests.
     */
    fun setMethod(method: String): IRequest<T>

    /**
     * Add an HTTP header.
     *
     * @param name
     * @param value
     */
    fun addHeader(name: String, value: String): IRequest<T>

    /**
     * Batch to add header
     *
     * @param headers
     */
    fun addHeaders(headers: MutableMap<String, String>): IRequest<T>

    /**
     * @param name
     * @param value
     */
    fun addHttpParam(name: String, value: String): IRequest<T>

    /**
     * Batch to add http param
     * @param params
     */
    fun addHttpParams(params: MutableMap<String, String>): IRequest<T>

    /**
     * IRequest to set request body.
     *
     * @param body IRequest body.
     */
    fun setBody(body: Any?)

    /**
     * IRequest synchronize;
     *
     * @return IResponse<T>
     */
    fun execute(): IResponse<T>

    /**
     * IRequest asynchronize;
     *
     * @param callback ICallback for IRequest.
     */
    fun enqueue(callback: ICallback<T>)

    /**
     * IRequest is cancel
     *
     * @return Whether canceled.
     */
    fun isCanceled(): Boolean

    /**
     * Cancel this request.
     *
     * @return Whether succeed.
     */
    fun cancel(): Boolean
}
