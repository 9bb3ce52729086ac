/*
 * Interceptor that replaces the Cache-Control of each outgoing request with a fixed max-age in
 * seconds before passing it down the chain.
 */
package tv.athena.http.okhttp

import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class NetCacheInterceptor(private var maxAge: Long) : Interceptor {
    //缓存时间为maxAge
    override fun intercept(chain: Interceptor.Chain): Response {
        val cacheControl: CacheControl
        val request = chain.request()
        // A maxAge of 60 gives the request a max-age of 60 seconds.
        cacheControl = CacheControl.Builder()
            .maxAge(maxAge.toInt(), TimeUnit.SECONDS)
            .build()
        val response = chain.proceed(request.newBuilder().cacheControl(cacheControl).build())
        return response
    }

}
