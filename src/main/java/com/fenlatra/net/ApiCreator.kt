/*
 * Builds Retrofit services over one shared OkHttp client whose interceptor adds app and device
 * headers, taken from requestData, to each request. Call init before requests go out: the
 * interceptor reads requestData on every request and adds nothing while it is null. Timeouts are
 * applied when the lazy okHttpClient is first read, so later changes to the public clientBuilder
 * don't reach that client. Services without a base URL share one lazily built Retrofit, while a
 * non-blank URL gets a fresh Retrofit per call on the same client.
 */
package com.fenlatra.net

import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.athena.klog.api.KLog

object ApiCreator {

    var requestData: RequestData? = null

    @JvmStatic
    val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        .addInterceptor { chain ->
            interceptRequest(chain)
        }

    private val okHttpClient by lazy {
        clientBuilder
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        createRetrofit(null)
    }

    fun interceptRequest(chain: Interceptor.Chain): Response {
        val time = System.currentTimeMillis()
        try {
            val requestBuilder = chain.request().newBuilder()
            requestData?.let {
                val headers = Headers.Builder()
                    .add("Version", it.version)
                    .add("VersionCode", it.versionCode)
                    .add("os", it.os)
                    .add("SysCountry", it.sysCountry)
                    .add("Language", it.language)
                    .add("uid", it.uid)
                    .add("Appname", it.appName)
                    .add("Deviceid", it.deviceId)
                    .add("Country", it.country)
                    .add("Machaine", it.machine)
                    .add("SysVersion", it.sysVersion)
                    .add("Ua", it.ua)
                    .build()
                // headers() replaces the request's whole header set, so any header already on the
                // request is dropped whenever requestData is set.
                requestBuilder.headers(headers)
            }
            return chain.proceed(requestBuilder.build())
        } catch (e: Throwable) {
            val url = chain.request().url().toString()
            val diffTime = System.currentTimeMillis() - time
            // The failure is logged only for requests without a Retrofit Invocation tag, meaning
            // calls not made through a Retrofit service interface; the exception is rethrown in
            // every case.
            if (chain.request().tag(Invocation::class.java) == null) {
                KLog.i("OKHttp", "url=$url, diffTime:$diffTime, error:$e")
            }
            throw e
        }

    }

    fun init(requestData: RequestData) {
        this.requestData = requestData
    }


    /**
     * 创建API接口
     */
    fun <T> createService(service: Class<T>, targetBaseUrl: String? = null): T {
        return if (targetBaseUrl.isNullOrBlank().not()) {
            createRetrofit(targetBaseUrl).create(service)
        } else {
            retrofit.create(service)
        }
    }


    fun createRetrofit(targetBaseUrl: String? = null): Retrofit {
        return Retrofit.Builder()
            .baseUrl(targetBaseUrl ?: getDefaultBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
    }

    private fun getDefaultBaseUrl(): String {
        return ""
    }
}
