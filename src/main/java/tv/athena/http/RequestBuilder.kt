/*
 * Collects the parts of one request. Headers, body, form params, multipart parts and method go
 * straight into mRequest. Query params and the URL are kept here and joined only in toRequest.
 * mGotUrl, when set, is used in place of the relative URL.
 */
package tv.athena.http

import android.util.Log
import java.net.URLEncoder
import tv.athena.http.api.IMultipartBody

internal class RequestBuilder<T> {
    var mRequest: RequestImpl<T> = RequestImpl()
    private var  mRelativeUrl = ""
    /**
     * When non-null, createUrl uses this and ignores mRelativeUrl completely.
     */
    var  mGotUrl: String? = null
    private  val mUrlBuilder = StringBuilder()
    private  val mGetParamBuilder = StringBuilder()

    fun addGetParam(name: String, value: String): RequestBuilder<T>{
        // Each pair ends with '&', which createUrl trims. Names and values are URL-encoded.
        // ("a","1") then ("b","2") gives "a=1&b=2&"; ("q","a&b") gives "q=a%26b&".
        mGetParamBuilder.append(URLEncoder.encode(name, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&")
        return this
    }

    fun addGetParams(params: Map<String, String>): RequestBuilder<T>{
        // map is used only for its side effect: entries are added in the map's iteration order,
        // and the resulting list is discarded.
        params.entries.map { entry ->
            addGetParam(entry.key, entry.value)
        }
        return this
    }

    fun addHeader(name: String, value: String): RequestBuilder<T>{
        mRequest.addHeader(name, value)
        return this
    }

    fun addHeaders(headers: Map<String, String>): RequestBuilder<T>{
        mRequest.addHeaders(headers)
        return this
    }

    fun addMultipartBody(args: IMultipartBody): RequestBuilder<T>{
        mRequest.addMultipartBody(args)
        return this
    }

    fun addMultipartBodys(args: List<IMultipartBody>): RequestBuilder<T>{
        mRequest.addMultipartBodys(args)
        return this
    }

    fun addPostParam(name: String, value: String): RequestBuilder<T>{
        mRequest.addHttpParam(name,value)
        return this
    }

    fun addPostParams(params: Map<String, String>): RequestBuilder<T>{
        mRequest.addHttpParams(params)
        return this
    }

    fun setBody(body: Any): RequestBuilder<T>{
        mRequest.mBody = body
        return this
    }

    fun setMethod(method: String): RequestBuilder<T>{
        mRequest.setMethod(method)
        return this
    }

    fun setMultiPartType(multiPartType: String): RequestBuilder<T>{
        mRequest.setMultiPartType(multiPartType)
        return this
    }

    fun setRelativeUrl(url: String):RequestBuilder<T>{
        Log.e("HttpService:","builder   --url:"+url)
        mRelativeUrl = url
        return this
    }


    private fun createUrl(): String{
        val baseUrl = mGotUrl

        if(baseUrl != null){
            mUrlBuilder.append(baseUrl)
        } else {
            mUrlBuilder.append(mRelativeUrl)

        }

        if(mGetParamBuilder.isNotEmpty()){

            // A '?' is added only when the URL does not already contain one.
            if (!mUrlBuilder.contains("?"))
                mUrlBuilder.append("?")

            // drop the trailing '&'
            mUrlBuilder.append(mGetParamBuilder.deleteCharAt(mGetParamBuilder.length-1))

        }
        return mUrlBuilder.toString()
    }

    /**
     * Returns the builder's own mRequest instance, not a copy, with its URL now set.
     */
    fun toRequest(): RequestImpl<T>{
        val request = mRequest
        val url = createUrl()
        request.setUrl(url)
        return request


    }
}
