/*
 * Declares the one hook a request passes through before it goes out.
 */
package tv.athena.http.api

/**
 * Sees each request before it is sent; false stops it.
 */
interface IRequestInterceptor {
    fun intercept(request: IRequest<*>): Boolean
}
