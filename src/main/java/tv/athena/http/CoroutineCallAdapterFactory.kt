/*
 * Lets HTTP service methods return a kotlinx Deferred. The factory inspects the declared return
 * type and picks an adapter. The adapter enqueues the request and completes a CompletableDeferred
 * from the callback. Deferred<IResponse<X>> delivers the whole response, while any other
 * Deferred<X> delivers only the result. Cancelling the returned deferred cancels the request.
 * Instances are built only through create().
 */
package tv.athena.http

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.RequestAdapter
import tv.athena.http.api.callback.ICallback
import tv.athena.util.ClazzTypeUtils

internal class CoroutineCallAdapterFactory private constructor() : RequestAdapter.Factory() {
    companion object {
        @JvmStatic
        fun create(): CoroutineCallAdapterFactory {
            return CoroutineCallAdapterFactory()
        }
    }

    /**
     * Returns null for any raw type other than Deferred. For example, Deferred<IResponse<User>>
     * gets a ResponseCallAdapter typed User, and Deferred<User> gets a BodyCallAdapter typed User.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, httpService: IHttpService): RequestAdapter<*, *>? {
        var rawType = ClazzTypeUtils.getRawType(returnType)
        if (rawType != Deferred::class.java) {
            return null
        }
        // A bare Deferred with no type argument fails here with IllegalStateException rather than
        // falling through.
        check(returnType is ParameterizedType) { "Deferred return type must be parameterized as Deferred<Foo> or Deferred<out Foo>" }
        val responseType = ClazzTypeUtils.getParameterUpperBound(0, returnType)

        return if (IResponse::class.java.isAssignableFrom(ClazzTypeUtils.getRawType(responseType))) {
            // A raw IResponse without a type argument also fails, since the body type is read from
            // its first argument.
            check(responseType is ParameterizedType) { "Response must be parameterized as Response<Foo> or Response<out Foo>" }
            val type = ClazzTypeUtils.getParameterUpperBound(0, responseType)
            ResponseCallAdapter<Any>(type)
        } else {
            BodyCallAdapter<Any>(responseType)
        }
    }

    class BodyCallAdapter<T>(private val responseType: Type) : RequestAdapter<T, Deferred<out T>> {
        override fun responseType(): Type {
            return responseType
        }

        override fun adapt(request: IRequest<T>): Deferred<T> {
            val deferred = CompletableDeferred<T>()

            // The handler runs on every completion, but only cancellation of this deferred reaches
            // request.cancel(). A normal or exceptional completion leaves the request alone.
            deferred.invokeOnCompletion {
                if (deferred.isCancelled) {
                    request.cancel()
                }
            }

            // Callback: 加上request,方便使用处,取消请求
            request.enqueue(object : ICallback<T> {
                override fun onFailure(request: IRequest<T>, e: Throwable?) {
                    // completeExceptionally needs a non-null Throwable, so a null error becomes a
                    // generic Exception naming the request.
                    deferred.completeExceptionally(e ?: Exception("http request error ${request}"))
                }

                @Suppress("UNCHECKED_CAST")
                override fun onResponse(response: IResponse<T>) {
                    val result = response.result
                    // A null result counts as failure, so awaiting this deferred either yields a
                    // non-null value or throws.
                    if (result != null) {
                        deferred.complete(result as T)
                    } else {
                        deferred.completeExceptionally(Exception("http response error ${response}"))
                    }
                }
            })
            return deferred
        }
    }

    class ResponseCallAdapter<T>(private val responseType: Type) : RequestAdapter<T, Deferred<out IResponse<T>>> {
        override fun responseType(): Type {
            return responseType
        }

        @Suppress("UNCHECKED_CAST")
        override fun adapt(request: IRequest<T>): Deferred<IResponse<T>> {
            val deferred = CompletableDeferred<IResponse<T>>()

            deferred.invokeOnCompletion {
                if (deferred.isCancelled) {
                    request.cancel()
                }
            }
            // Callback: 加上request,方便使用处,取消请求
            request.enqueue(object : ICallback<T> {
                override fun onFailure(request: IRequest<T>, e: Throwable?) {
                    deferred.completeExceptionally(e ?: Exception("http request error ${request}"))
                }

                override fun onResponse(response: IResponse<T>) {
                    // Any response completes normally here, including one whose result is null, so
                    // the caller must check the result itself.
                    deferred.complete(response as IResponse<T>)
                }
            })
            return deferred
        }
    }
}
