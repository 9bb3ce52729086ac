package tv.athena.http.api

import java.lang.reflect.Type

/**
 * R is the result type of the wrapped request. T is the type adapt() produces from it.
 */
interface RequestAdapter<R, T> {
    /**
     * Returns the value type that this adapter uses when converting the HTTP response body to a Java
     * object. For most types, this is the type of the raw response, `T` itself. But for
     * [streaming][retrofit2.http.Streaming], an adapter will often reinterpret the value type as
     * something different. In both of those cases the return value of this method is used to select
     * the appropriate [converters][Converter] for the adapted value type.
     */
    fun responseType(): Type

    fun adapt(request: IRequest<R>): T

    /**
     * get() returning null means this factory declines the given return type. It receives the
     * return type, its annotations and the service for each lookup.
     */
    abstract class Factory{
        /**
         * Returns a request adapter for `type`, or null if it cannot be handled by this request adapter factory.
         * Optionally use `annotations` on the method and its parameters to extract information about the method such as
         * a request URL or caching configuration.
         *
         * Note that even if a request adapter factory handles both types `A` and `B` it may prefer to handle type
         * `A` in a special manner.
         */
        abstract fun get(
                returnType: Type,
                annotations: Array<Annotation>,
                httpService: IHttpService,
        ): RequestAdapter<*, *>?
    }
}
