/*
 * Handles service methods whose declared return type is itself an IRequest, declining every other
 * type by returning null. The adapter reports the response type that ClazzTypeUtils derives from
 * the return type. It returns the request unchanged, so the caller enqueues or cancels it
 * directly.
 */
package tv.athena.http

import java.lang.reflect.Type

import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.RequestAdapter
import tv.athena.util.ClazzTypeUtils

/**
 * 缺省处理为默认的响应处理转换器
 */
internal class DefaultRequestAdapterFactory : RequestAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, httpService: IHttpService): RequestAdapter<*, IRequest<*>>? {
        if (!IRequest::class.java.isAssignableFrom(ClazzTypeUtils.getRawType(returnType))) {
            return null
        }

        val responseType = ClazzTypeUtils.getCallResponseType(returnType)

        return object : RequestAdapter<Any, IRequest<*>> {
            override fun responseType(): Type {
                return responseType
            }

            override fun adapt(request: IRequest<Any>): IRequest<*> {
                return request
            }
        }
    }
}
