/*
 * Holds the mutable state of one HTTP request (URL, verb, headers, parameters, body, multipart
 * parts, response type and progress listener) and passes itself to HttpManager to run it, either
 * blocking or with a callback. The setters return this same instance, so calls can be chained
 * while the request is built. The header and parameter maps start as null and are created as
 * insertion-ordered maps only when the first real value is added. Cancelling and the cancelled
 * state both go through mCall, which nothing in this class ever assigns.
 */
package tv.athena.http

import java.lang.reflect.Type
import okhttp3.Call
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IResponse
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener

/**
 * @param T 结果类型
 */
internal class RequestImpl<T> : IUpLoadRequest<T> {

    /**
     * Empty until setUrl is called; getUrl returns it unchanged.
     */
    var mUrl = ""

    /**
     * Stays "GET" unless setMethod replaces it; the value is never checked against a list of
     * verbs.
     */
    var mMethod = "GET"
    /**
     * Headers
     */
    var mHeaders: MutableMap<String, String>? = null
    /**
     * Params
     */
    var mParams: MutableMap<String, String>? = null

    /**
     * Read by cancel and isCanceled. While it is null, cancel does nothing and both methods report
     * false.
     */
    var mCall: Call? = null

    var mIsExecuted = false

    var mMultipartBodyList: MutableList<IMultipartBody>? = null

    /*
    multipartType
     */
    var mMultiPartType: String? = null


    /**
     * Never assigned in this class, so reading it before something else sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mResponseType: Type

    var mBody: Any? = null


    var mProgressListener: IProgressListener? = null

    var mExecuteTime: Long = 0

    /**
     * Creates the map on demand as a LinkedHashMap, so headers keep the order they were added in.
     * It is called only once a non-null value or map is actually being added.
     */
    private fun checkHeadersMap() {
        if (mHeaders == null) {
            mHeaders = linkedMapOf()
        }
    }

    private fun checkParamsMap() {
        if (mParams == null) {
            mParams = linkedMapOf()
        }
    }

    /**
     * Creates the part list on first use; each later call appends in order, and the same part
     * added twice appears twice.
     */
    fun addMultipartBody(args: IMultipartBody): RequestImpl<T> {
        if (mMultipartBodyList == null) {
            mMultipartBodyList = ArrayList()
        }
        mMultipartBodyList?.add(args)
        return this
    }

    fun addMultipartBodys(args: List<IMultipartBody>): RequestImpl<T> {
        if (mMultipartBodyList == null) {
            mMultipartBodyList = ArrayList()
        }
        mMultipartBodyList?.addAll(args)
        return this
    }

    /**
     * Returns the call's own cancelled flag after asking it to cancel. The result is false when
     * there is no call yet.
     */
    override fun cancel(): Boolean {
        mCall?.cancel()
        return mCall?.isCanceled ?: false
    }

    override fun enqueue(callback: ICallback<T>) {
        HttpManager.enqueue(this, callback)
    }

    override fun execute(): IResponse<T>? {
        return HttpManager.execute(this)
    }

    override fun getHeader(name: String): String? {
        return mHeaders?.get(name)
    }

    /**
     * Returns the stored map itself, which is null if nothing was ever added.
     */
    override fun getHeaders(): Map<String, String>? {
        return mHeaders
    }

    override fun getHttpParam(name: String): String? {
        return mParams?.get(name)
    }

    override fun getHttpParams(): Map<String, String>? {
        return mParams
    }

    override fun getMethod(): String {
        return mMethod
    }

    override fun getUrl(): String {
        return mUrl
    }

    override fun isCanceled(): Boolean {
        return mCall?.isCanceled ?: false
    }

    override fun setBody(body: Any) {
        mBody = body
    }

    /**
     * Only records the type; how it is used to build the multipart body happens outside this
     * class.
     */
    fun setMultiPartType(multiPartType: String): RequestImpl<T> {
        mMultiPartType = multiPartType
        return this
    }

    override fun toString(): String {
        return "RequestImpl(mUrl='$mUrl', mMethod='$mMethod', mHeaders=$mHeaders, mParams=$mParams, mIsExecuted=$mIsExecuted,  mMultiPartType=$mMultiPartType)"
    }

    /**
     * A null value is skipped and leaves the map untouched. A repeated name overwrites the earlier
     * value: adding "A"="1" and then "A"="2" leaves only "2".
     */
    override fun addHeader(name: String, value: String?): RequestImpl<T> {
        value?.let {
            checkHeadersMap()
            mHeaders?.put(name, value)
        }
        return this
    }

    /**
     * A null map is ignored. An empty map still creates the header map, so getHeaders then returns
     * an empty map instead of null.
     */
    override fun addHeaders(headers: Map<String, String>?): RequestImpl<T> {
        headers?.run {
            checkHeadersMap()
            mHeaders?.putAll(headers)
        }
        return this
    }

    override fun addHttpParam(name: String, value: String?): RequestImpl<T> {
        value?.let {
            checkParamsMap()
            mParams?.put(name, value)
        }
        return this
    }

    /**
     * Follows the same rules as addHeaders: entries whose keys already exist replace the older
     * values.
     */
    override fun addHttpParams(params: Map<String, String>?): RequestImpl<T> {
        params?.run {
            checkParamsMap()
            mParams?.putAll(this)
        }
        return this
    }

    override fun setMethod(method: String): RequestImpl<T> {
        mMethod = method
        return this
    }

    override fun setProgressListener(progressListener: IProgressListener): RequestImpl<T> {
        mProgressListener = progressListener
        return this
    }

    override fun setUrl(url: String): RequestImpl<T> {
        mUrl = url
        return this
    }
}
