package tv.athena.http.api

interface IResponse<T> {

    /*
     * Return the status code of this response.
     * 向服务端请求返回的状态码
     */
    fun getStatusCode() : Int {
        // Default for implementations that report no status. MetricsRespInterceptor also reports
        // -1 when there is no response at all.
        return -1
    }

    /*
     * Return the headers contained in a response.
     * 获取请求返回的头Map
     */
    fun getHeaders(): MutableMap<String, String>

    /*
     * Return header value of key;
     * 获取请求返回的某个固定头
     */
    fun getHeader(key: String): String?

    /*
     * Get the result of this request.
     */
    fun getResult(): T

    /*
     * Return the request of this response.
     * 所属的请求
     */
    fun getRequest(): IRequest<T>
}
