/*
 * Interceptor that resends a request after unsuccessful (non-2xx) responses while the device is
 * online, capping the total number of attempts at maxRetry.
 */
package tv.athena.http.okhttp

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response

import tv.athena.http.HttpManager
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

/**
 * 描述:
 * 当请求失败时，可以配置重试的次数，在请求的时候，可以重新请求
 * @property maxRetry Int
 */
class RetryInterceptor(private val maxRetry: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var response = chain.proceed(request)
        //请求次数
        var retryNum = 1
        Log.d(HttpManager.TAG, "RetryInterceptor = $retryNum response = $response")
        // Retries happen only when an app context exists; without one, the first response is
        // returned as it is.
        RuntimeInfo.sAppContext?.let {
            // retryNum counts attempts including the first, so a maxRetry of 3 allows at most 3
            // calls, and a maxRetry of 1 or less allows one.
            while (NetworkUtils.isConnected(it) && retryNum < maxRetry && !response.isSuccessful) {
                retryNum++//请求次数加一
                Log.d(HttpManager.TAG, "RetryInterceptor = $retryNum response = $response")
                // Closing the failed response releases its body and connection before the next
                // attempt.
                response.close()
                response = chain.proceed(request)
            }
        }
        return response
    }
}
