/*
 * Wraps an OkHttp response body and converts it into the caller's result type. String results
 * receive the body text, InputStream results receive the raw byte stream, and any other type is
 * parsed from the body text as JSON through JsonParser. The text is read from the body at most
 * once and then cached in mContent, with isClose recording that the body was consumed.
 */
package tv.athena.http

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import okhttp3.ResponseBody
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.util.JsonParser

internal class ResponseImpl<T>(private val mResponseType: Type) : IResponse<T> {

    /**
     * Nullable; getStatusCode turns a null here into -1.
     */
    var mCode: Int? = -1

    var mHeaders: MutableMap<String, String> = linkedMapOf()

    var mRequest: IRequest<T>? = null

    var isClose = false

    //content
    var mContent: String? = null

    var okHttpResponseBody: ResponseBody? = null

    /**
     * Reads the body only while it is unconsumed and the cache is null or empty. After one read,
     * isClose stops further reads, so an empty body stays empty instead of being read again.
     */
    @Throws(IOException::class)
    fun getContent(): String? {
        if (!isClose && (mContent == null || mContent?.isEmpty() == true)) {
            mContent = okHttpResponseBody?.string()
            isClose = true
        }
        return mContent
    }

    override fun getHeader(key: String): String? {
        return mHeaders[key]
    }

    override fun getHeaders(): Map<String, String>? {
        return mHeaders
    }

    override fun getRequest(): IRequest<T>? {
        return mRequest
    }

    /**
     * Picks the conversion from the declared type. Any exception, including a null body text
     * reaching the !! before JSON parsing, is swallowed, and the result is then null.
     */
    override fun getResult(): T? {
        var obj: Any? = null
        try {
            if (mResponseType is Class<*> && String::class.java.isAssignableFrom(mResponseType)) {
                obj = getContent()
            } else if (mResponseType is Class<*> && InputStream::class.java.isAssignableFrom(mResponseType)) {
                obj = okHttpResponseBody?.byteStream()
            } else {
                obj = JsonParser.parseObject(getContent()!!, mResponseType)
            }
        } catch (ex: Exception) {
        }
        return obj as T?
    }

    override fun getStatusCode(): Int {
        return mCode ?: -1
    }

    override fun toString(): String {
        return "ResponseImpl(mCode=$mCode, mHeaders=$mHeaders)"
    }

}
