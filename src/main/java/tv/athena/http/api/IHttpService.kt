package tv.athena.http.api

import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier

/**
 * Entry point of the HTTP layer. config() hands out a settings chain that ends with apply(), which
 * returns the service.
 */
interface IHttpService {

    /*
     * Return a service instance.
     * 返回一个service实例
     */
    fun <T> create(service: Class<T>): T

    /*
     * Build a request for special result type.
     * 构造一个指定返回类型的RequestBuilder
     */
    fun <T> buildRequest(resultType: Class<T>): IRequest<T>

    /*
     * Return the common config.
     * 返回公共Config
     */
    fun config(): IHttpConfig

    /**
     * Every setter returns the config itself, so settings can be chained in one expression.
     */
    interface IHttpConfig {

        //baseUrl
        fun putBaseUrlMapping(key: String, url: String): IHttpConfig

        //redirect config
        fun convertToHttps(convertToHttps: Boolean): IHttpConfig

        fun setCurrentRetryCount(retryCount: Int): IHttpConfig

        //connect time out
        fun setConnectTimeout(connTimeOut: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig

        //read time out 读取数据超时
        fun readTimeout(timeout: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig

        //write time out 向服务端写数据超时
        fun writeTimeout(timeout: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig

        //config for cache
        fun useCache(useCache: Boolean): IHttpConfig

        fun setCacheMaxAge(maxAge: Long): IHttpConfig

        //http status log config
        fun reportMatrixReturnCode(sCode: Int): IHttpConfig

        //config for log
        fun useLog(useLog: Boolean): IHttpConfig

        //custom dns
        fun dns(dns: IDns): IHttpConfig

        //custom hostnameVerifier
        fun hostnameVerifier(hostnameVerifier: HostnameVerifier): IHttpConfig

        //config request interceptor
        fun addRequestInterceptor(vararg requestInterceptor: IRequestInterceptor): IHttpConfig

        //config response interceptor
        fun addResponseInterceptor(vararg interceptor: IResponseInterceptor): IHttpConfig

        fun addRequestAdapterFactory(requestAdapterFactory: RequestAdapter.Factory): IHttpConfig

        /**
         * Ends a chain of settings and hands back the service.
         */
        fun apply(): IHttpService
    }
}
