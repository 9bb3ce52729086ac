/*
 * Turns annotated service interfaces into working HTTP clients and holds the shared settings those
 * clients use. create returns a dynamic proxy, and each call on it goes to loadApiService, which
 * parses the method and parameter annotations into a RequestBuilder. That builder yields a
 * RequestImpl whose response type comes from the method's generic return type. The first
 * registered RequestAdapter factory that accepts that return type converts the request into the
 * value the caller gets. HttpConfigImpl writes settings straight onto this same instance, and
 * apply passes the instance to HttpManager.
 */
package tv.athena.http

import android.util.Log
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.net.ProxySelector
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.http.annotationconverter.AnnotationConverter
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor
import tv.athena.http.api.RequestAdapter
import tv.athena.http.report.MetricsRespInterceptor
import tv.athena.util.ClazzTypeUtils

@ServiceRegister(serviceInterface = IHttpService::class)
class HttpService : IHttpService, AxisLifecycle {

    /**
     * Order matters: nextCallAdapter uses the first factory that returns a non-null adapter, so
     * factories added through config are asked only after the two defaults added in init.
     */
    var adapterFactories: MutableList<RequestAdapter.Factory> = Collections.synchronizedList(ArrayList())

    var requestInterceptors: MutableList<IRequestInterceptor> = Collections.synchronizedList(ArrayList())

    var responseInterceptor: MutableList<IResponseInterceptor> = Collections.synchronizedList(ArrayList())

    /**
     * Passed, with baseUrlMap, to AnnotationConverter for every method annotation of every proxied
     * call.
     */
    var convertToHttps: Boolean = false
    var dns :IDns?=null
    var hostnameVerifier:HostnameVerifier?=null
    var baseUrlMap: MutableMap<String, String>? = null
    /**
     * Held in seconds, while the read and write timeouts are held in milliseconds.
     * setConnectTimeout(1500, MILLISECONDS) truncates to 1 second, whereas readTimeout(1500,
     * MILLISECONDS) keeps 1500.
     */
    var connTimeout: Long = 10
    var readTimeout: Long = 10 * 1000
    var writeTimeout: Long = 10 * 1000
    var useCache = false
    var maxAge = 0L
    var retryCount = 0
    var useLog = false

    /**
     * DefaultRequestAdapterFactory sits at index 0, so it is consulted before the coroutine
     * factory for every return type.
     */
    init {
        adapterFactories.add(DefaultRequestAdapterFactory())
        adapterFactories.add(CoroutineCallAdapterFactory.create())
    }

    /**
     * Builds a bare request that has only its response type set. No annotation parsing takes
     * place, so the caller must fill in the URL and the rest.
     */
    override fun <T> buildRequest(resultType: Class<T>): IRequest<T> {
        val request = RequestImpl<T>()
        request.mResponseType = resultType
        return request

    }

    /**
     * Each call wraps this same service, so settings from separate config() chains all accumulate
     * on one object.
     */
    override fun config(): IHttpService.IHttpConfig {
        return HttpConfigImpl(this)
    }

    override fun init() {

    }

    /**
     * The interface is validated before any proxy exists. The final cast is unchecked and relies
     * on the proxy implementing exactly the service interface.
     */
    override fun <T> create(service: Class<T>): T {
        ClazzTypeUtils.validateServiceInterface(service)
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service),
                object : InvocationHandler {

                    override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
                        // Methods declared by Object are handled by the handler itself
                        if (method.declaringClass == Any::class.java) {
                            // Object methods such as equals, hashCode and toString run on the
                            // handler object itself, not through request parsing. A no-argument
                            // call passes null args, hence the empty array.
                            return method.invoke(this, *(args ?: arrayOf()))
                        }
                        return loadApiService(method, args)
                    }
                }
        ) as T
    }

    /**
     * Every call builds a fresh RequestBuilder, so nothing parsed from the method is reused
     * between calls. Method annotations are parsed before parameters, so the per-call arguments
     * are applied on top of what the method annotations set.
     */
    private fun loadApiService(method: Method, args: Array<Any>?): Any? {
        val start=System.currentTimeMillis()
        var annotations = method.getAnnotations()
        var parameterAnnotationsArray = method.getParameterAnnotations()
        var parameterTypeArray = method.getGenericParameterTypes()
        var builder = RequestBuilder<Any>()
        for (annotation in annotations) {
            AnnotationConverter.parseMethodAnnotation(builder, annotation, baseUrlMap, convertToHttps)
        }
        for (index in parameterAnnotationsArray.indices) {
            // args is null only for methods with no parameters, and then there are no indices to
            // visit anyway. Otherwise each argument is paired by index with its parameter
            // annotations and generic type.
            if (args != null) {
                AnnotationConverter.parseParameAnnotation(builder, parameterAnnotationsArray[index], parameterTypeArray[index], args[index])
            }
        }
        var returnType = method.getGenericReturnType()
        var request = builder.toRequest() as RequestImpl<Any>
        // This replaces whatever response type the builder's request had, so that converters see
        // the type derived from the declared return type.
        val responseType = ClazzTypeUtils.getCallResponseType(returnType)
        request.mResponseType = responseType
        // Elapsed milliseconds spent parsing this one call.
        Log.d("HttpService","cost = "+(System.currentTimeMillis()-start)+" ")
        return callAdapter<Any,Any>(returnType,annotations).adapt(request)
    }

    private  fun <R, T> callAdapter(returnType: Type, annotations: Array<Annotation>): RequestAdapter<R, T> {
        return nextCallAdapter(null, returnType, annotations)
    }

    /**
     * The scan starts just after skipPast. With null, indexOf gives -1 (the list holds no nulls),
     * so the scan starts at 0. If skipPast sits at index 1, the scan starts at 2. A factory that
     * is not in the list also gives -1, which restarts the scan at 0. When no factory matches, an
     * IllegalArgumentException is thrown, and its message does not name the return type.
     */
    private fun <R,T> nextCallAdapter(skipPast: RequestAdapter.Factory?, returnType: Type, annotations:Array<Annotation>): RequestAdapter<R,T>{
        var start: Int = (adapterFactories?.indexOf(skipPast) ?: 0 )+ 1
        var count = adapterFactories?.size ?: 0
        for (i in start until count) {
            val adapter = adapterFactories?.get(i)?.get(returnType, annotations, this) ?: null
            if (adapter != null) {
                return adapter as RequestAdapter<R,T>
            }
        }
        val builder = StringBuilder("Could not find request adapter ")
        throw  IllegalArgumentException(builder.toString())
    }


    override fun unInit() {
    }


    class HttpConfigImpl(private val httpService: HttpService) : IHttpService.IHttpConfig {

        fun proxy(proxy: java.net.Proxy): HttpConfigImpl {
            return this
        }

        fun proxySelector(proxySelector: ProxySelector): HttpConfigImpl {
            return this
        }

        fun sslSocketFactory(sslSocketFactory: SSLSocketFactory, trustManager: X509TrustManager): HttpConfigImpl {
            return this
        }

        override fun addRequestAdapterFactory(requestAdapterFactory: RequestAdapter.Factory): HttpConfigImpl {
            httpService.adapterFactories?.add(requestAdapterFactory)
            return this
        }
        /**
         * Interceptors are appended after any added earlier, keeping the order in which they were
         * passed.
         */
        override fun addRequestInterceptor(vararg requestInterceptor: IRequestInterceptor): HttpConfigImpl {
            httpService.requestInterceptors?.addAll(requestInterceptor)
            return this
        }
        override fun dns(dns: IDns): HttpConfigImpl {
            httpService.dns=dns
            return this
        }
        override fun addResponseInterceptor(vararg interceptor: IResponseInterceptor): HttpConfigImpl {
            httpService.responseInterceptor?.addAll(interceptor)
            return this
        }

        override fun setConnectTimeout(connTimeOut: Long, unit: TimeUnit):IHttpService.IHttpConfig {
            httpService.connTimeout = unit.toSeconds(connTimeOut)
            return this
        }

        /**
         * The map is created on first use as a synchronized LinkedHashMap, which keeps insertion
         * order. Putting an existing key replaces its URL.
         */
        override fun putBaseUrlMapping(key: String, url: String): HttpConfigImpl {
            if (httpService.baseUrlMap == null) {
                httpService.baseUrlMap = Collections.synchronizedMap(LinkedHashMap<String, String>())
            }
            httpService.baseUrlMap?.put(key, url)
            return this
        }
        override fun hostnameVerifier(hostnameVerifier: HostnameVerifier): HttpConfigImpl {
            httpService.hostnameVerifier=hostnameVerifier
            return this
        }
        override fun readTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            httpService.readTimeout = unit.toMillis(timeout)
            return this
        }

        override fun writeTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            httpService.writeTimeout = unit.toMillis(timeout)
            return this

        }

        override fun setCurrentRetryCount(retryCount: Int): HttpConfigImpl {
            httpService.retryCount = retryCount
            return this
        }

        override fun setCacheMaxAge(maxAge: Long): HttpConfigImpl {
            httpService.maxAge = maxAge
            return this
        }

        override fun useCache(useCache: Boolean): HttpConfigImpl {
            httpService.useCache = useCache
            return this

        }

        override fun useLog(useLog: Boolean): HttpConfigImpl {

            httpService.useLog = useLog

            return this
        }

        /**
         * Each call appends another MetricsRespInterceptor, so calling this twice with the same
         * code registers two interceptors.
         */
        override fun reportMatrixReturnCode(sCode: Int): HttpConfigImpl {
            httpService.responseInterceptor?.add(MetricsRespInterceptor(sCode))
            return this
        }

        override fun convertToHttps(convertToHttps:Boolean):HttpConfigImpl{
            httpService.convertToHttps = convertToHttps
            return this
        }

        /**
         * Returns the same instance, so config calls made after apply still change the live
         * service.
         */
        override fun apply(): IHttpService {
            HttpManager.initHttpService(httpService)
            return httpService
        }
    }

}
