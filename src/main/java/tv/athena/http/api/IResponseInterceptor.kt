/*
 * Declares the hook each request passes through once it has finished, successfully or not.
 */
package tv.athena.http.api

/**
 * Sees each finished request with its response (null on failure), its time in ms and its error.
 */
interface IResponseInterceptor {
    fun intercept(request: IRequest<*>, response: IResponse<*>?, cost: Long, throwable: Throwable?)
}
