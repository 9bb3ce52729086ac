/*
 * Interceptor that rewrites the caching headers on every network response so that the response may
 * be cached for maxAge seconds.
 */
package tv.athena.http.okhttp

import okhttp3.Interceptor
import okhttp3.Response

class ResponseCacheInterceptor(private var maxAge: Long) : Interceptor{

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request()).newBuilder()
                .removeHeader("Pragma")
                .removeHeader("Cache-Control")
                .header("Cache-Control", "public, max-age=" + maxAge)
                .build()
        return response
    }
}
