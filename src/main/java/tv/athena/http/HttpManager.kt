/*
 * Turns RequestImpl objects into HTTP calls on one shared OkHttpClient and turns the replies into
 * ResponseImpl objects. initHttpService must run first: it stores the HttpService and builds
 * mOkHttpClient from its settings, and every later call reads both lateinit fields. enqueue and
 * execute run the service's request interceptors, then build an OkHttp Request with headers and a
 * body, and run it either asynchronously or blocking. Each reply goes through parseResponse, which
 * copies the status code, body and headers and notifies the response interceptors. A failed
 * asynchronous call notifies those interceptors with its exception instead.
 */
package tv.athena.http

import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cache
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.http.exception.HttpException
import tv.athena.http.okhttp.NetCacheInterceptor
import tv.athena.http.okhttp.OkHttpDns
import tv.athena.http.okhttp.ResponseCacheInterceptor
import tv.athena.http.okhttp.RetryInterceptor
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils

object HttpManager {

    var TAG = "HttpManager"
        private set

    /**
     * Set only by initOkHttp; reading it before initHttpService has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mOkHttpClient: OkHttpClient

    /**
     * getRequestBody falls back to these media types when the request has no Content-Type header.
     */
    val TEXT = MediaType.parse("text/plain; charset=utf-8")
    val STREAM = MediaType.parse("application/octet-stream")
    val JSON = MediaType.parse("application/json; charset=utf-8")

    lateinit var mHttpService: HttpService

    /**
     * 构造OkHttpClient.Call
     *
     * @param request 请求
     * @param <T>    泛型
     * @return OkHttp call
     </T> */
    private fun <T> buildOkHttpCall(request: RequestImpl<T>): Call {

        val builder = Request.Builder().url(request.mUrl)

        val headers = request.mHeaders
        headers?.entries?.forEach {
            builder.addHeader(it.key, it.value)
        }
        // OkHttp rejects a null body for methods that need one, such as POST. It also rejects a
        // body for GET and HEAD, so mMethod must agree with whether any body source is set.
        builder.method(request.mMethod, buildRequestBody(request))

        return mOkHttpClient.newCall(builder.build())
    }

    private fun <T> buildRequestBody(request: RequestImpl<T>): RequestBody? {
        var requestBody: RequestBody? = null

        // Multipart wins over form params, which win over a raw body. For example, a request with
        // both mParams and mBody is sent as a form, and mBody is ignored.
        if (request.mMultipartBodyList != null) {
            requestBody = getMultiBody(request)
        } else if (request.mParams != null) {
            requestBody = getFormBody(request)
        } else if (request.mBody != null) {
            requestBody = getRequestBody(request)
        }
        // The wrapper lets mProgressListener see upload progress; a request with no body never
        // gets wrapped.
        if (request.mProgressListener != null && requestBody != null) {
            return ProgressRequestBody(requestBody!!,  request.mProgressListener)
        }
        return requestBody
    }

    private fun <T> getFormBody(request: RequestImpl<T>): RequestBody {
        val builder = FormBody.Builder()
        request.mParams?.entries?.forEach {
            builder.add(it.key, it.value)
        }
        return builder.build()
    }

    private fun <T> getMultiBody(request: RequestImpl<T>): RequestBody {
        val builder = MultipartBody.Builder()
        // If mMultiPartType does not parse, the builder keeps OkHttp's default multipart/mixed
        // type.
        MediaType.parse(request.mMultiPartType)?.let { builder.setType(it) }

        request.mMultipartBodyList?.forEach {
            builder.addFormDataPart(it.getName(), it.getFileName(),
                RequestBody.create(MediaType.parse(it.getMimeType()), it.getFile()))
        }

        // In a multipart request, the params become plain form-data parts placed after the file
        // parts.
        request.mParams?.forEach {
            builder.addFormDataPart(it.key, it.value)
        }

        return builder.build()

    }


    private fun getRequestBody(request: RequestImpl<*>): RequestBody {
        val body = request.mBody
        var requestBody: RequestBody
        // An explicit Content-Type header overrides every default media type chosen below.
        val mediaType =
            request.getHeader("Content-Type")?.let { MediaType.parse(it) }
        when (body) {
            is String -> if (isJson(body)) {
                requestBody = RequestBody.create(mediaType ?: JSON, body.toString())
            } else {
                requestBody = RequestBody.create(mediaType ?: TEXT, body)
            }
            is ByteString -> requestBody = RequestBody.create(mediaType ?: STREAM, body)
            is File -> requestBody = RequestBody.create(mediaType ?: STREAM, body)
            is ByteArray -> requestBody = RequestBody.create(mediaType ?: STREAM, body)
            is JSONObject -> requestBody = RequestBody.create(mediaType ?: JSON, body.toString())
            is JSONArray -> requestBody = RequestBody.create(mediaType ?: JSON, body.toString())
            is RequestBody -> requestBody = request.mBody as RequestBody
            else -> {
                // Any other object is sent as its toString(); without a Content-Type header, the
                // body has no media type.
                requestBody = RequestBody.create(mediaType, body.toString())
            }
        }
        return requestBody
    }

    /**
     * Tries an object first, then an array. "[1,2]" fails as an object but passes as an array, and
     * any parse exception counts as not matching.
     */
    private fun isJson(str: String): Boolean {
        try {
            JSONObject(str)
            return true
        } catch (ex: Exception) {
        }

        try {
            JSONArray(str)
            return true
        } catch (ex: Exception) {
        }
        return false
    }

    /**
     * Interceptors run in order, and the first one that returns false stops the request before it
     * is marked executed.
     */
    private fun <T> onRequestIntercept(request: RequestImpl<T>): Boolean {
        mHttpService.requestInterceptors.forEach {
            if (!it.intercept(request)) {
                return false
            }
        }

        request.mIsExecuted = true
        // onResponseIntercept subtracts this start time to report the elapsed milliseconds.
        request.mExecuteTime = System.currentTimeMillis()
        Log.i(TAG, "Request = $request ")
        return true
    }

    internal fun <T> onResponseIntercept(
        req: RequestImpl<T>,
        mHttpResponse: ResponseImpl<*>?,
        e: IOException?
    ) {
        mHttpService.responseInterceptor.forEach {
            it.intercept(req, mHttpResponse, System.currentTimeMillis() - req.mExecuteTime, e)
        }
    }


    internal fun <T> parseResponse(req: RequestImpl<T>, response: okhttp3.Response?): ResponseImpl<T> {
        // With a null response, interceptors still receive a ResponseImpl that holds only its
        // default values.
        var mHttpResponse = ResponseImpl<T>(req.mResponseType)
        response?.let { okResponse ->
            mHttpResponse.mCode = okResponse.code()

            mHttpResponse.okHttpResponseBody = response?.body()
            mHttpResponse.mRequest = req

            response?.headers()?.toMultimap()?.entries?.forEach {
                // Only the first value of each header is kept, so with two Set-Cookie headers the
                // second one is lost.
                mHttpResponse.mHeaders[it.key] = it.value[0]
            }
        }
        onResponseIntercept(req, mHttpResponse, null)
        return mHttpResponse
    }

    internal fun <T> enqueue(requestImpl: RequestImpl<T>, callback: ICallback<T>) {
        if (!onRequestIntercept(requestImpl)) {
            // Code -1 marks a rejection by an interceptor; no Call is built in that case.
            callback.onFailure(requestImpl, HttpException(-1, "requestInterceptors make this request stop "))
            return
        }

        requestImpl.mCall = buildOkHttpCall(requestImpl)

        requestImpl.mCall?.enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException?) {
                Log.w(TAG, "onFailure =  $requestImpl Error  = ${e?.message}")
                onResponseIntercept(requestImpl, null, e)
                callback.onFailure(requestImpl, e)
            }

            override fun onResponse(call: Call, response: Response?) {
                var mHttpResponse = parseResponse(requestImpl, response)
                Log.i(TAG, "onResponse, ${response?.code()} ${response?.message()}")
                // Only 2xx codes reach onResponse. A 404, for example, closes the body and reports
                // HttpException(404, message), even though the response interceptors already saw
                // it in parseResponse.
                if (mHttpResponse.mCode in 200..299) {
                    callback.onResponse(mHttpResponse)
                } else {
                    response?.close()
                    // If response is null, onFailure receives a null exception.
                    callback.onFailure(requestImpl, response?.let { HttpException(it.code(), it.message()) })
                }
            }
        })
    }

    /**
     * 同步事件
     *
     * @param request 请求
     * @param <T>        传入类型
     */
    internal fun <T> execute(request: RequestImpl<T>): IResponse<T>? {
        // Returns null both when an interceptor rejects the request and when the call throws.
        // Unlike enqueue, non-2xx replies are returned as they are, and a thrown exception is only
        // logged and never reaches the response interceptors.
        if (onRequestIntercept(request)) {
            request.mCall = buildOkHttpCall(request)
            try {
                // 成功失败会阻塞当前线程
                val response = request.mCall?.execute()
                return parseResponse(request, response)
            } catch (e: Exception) {
                KLog.e(TAG, "execute onResponse()->  :HTTP ERROR  ", e)
                return null
            }
        }
        return null
    }

    /**
     * Must be called before enqueue or execute. Calling it again rebuilds mOkHttpClient from the
     * new service.
     */
    fun initHttpService(httpService: HttpService) {
        mHttpService = httpService;
        initOkHttp()
    }

    fun initOkHttp() {
        // The units differ: connTimeout is in seconds, but the read and write timeouts are in
        // milliseconds. So a connTimeout of 10 means 10 s, while a readTimeout of 10 means 10 ms.
        val okHttpBuilder = OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .connectTimeout(
                mHttpService.connTimeout,
                TimeUnit.SECONDS
            )
            .readTimeout(
                mHttpService.readTimeout,
                TimeUnit.MILLISECONDS
            )
            .writeTimeout(
                mHttpService.writeTimeout,
                TimeUnit.MILLISECONDS
            )

        mHttpService.dns?.let { okHttpBuilder.dns(OkHttpDns(it)) }

        if (mHttpService.retryCount > 0) {
            // A retryCount of zero or less adds no retry interceptor.
            okHttpBuilder.addInterceptor(RetryInterceptor(mHttpService.retryCount))
        }

        if (mHttpService.useCache) {
            Log.d(
                TAG,
                "network cache filePath " + StorageUtils.getCacheDir(RuntimeInfo.getSAppContext())
            )
            // The cache lives in a "network" folder under the app cache directory and is capped at
            // 10*1024*1024 = 10,485,760 bytes.
            okHttpBuilder.cache(
                Cache(
                    File(
                        StorageUtils.getCacheDir(RuntimeInfo.getSAppContext())
                            .toString(), "network"
                    ), 10 * 1024 * 1024L
                )
            )

            // OkHttp runs network interceptors only for calls that reach the server. The
            // application interceptor on the next line runs once per call, including cache hits.
            okHttpBuilder.addNetworkInterceptor(ResponseCacheInterceptor(mHttpService.maxAge))
            okHttpBuilder.addInterceptor(NetCacheInterceptor(mHttpService.maxAge))
        }

        if (mHttpService.useLog) {
            val logInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Log.i(TAG, it) })
            // BASIC logs only the request and response lines, without headers or bodies.
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
            okHttpBuilder.addInterceptor(logInterceptor)
        }

        // When no verifier is set, OkHttp's default hostname verification stays in place.
        mHttpService.hostnameVerifier?.let { okHttpBuilder.hostnameVerifier(it) }

        mOkHttpClient = okHttpBuilder.build()
    }
}
