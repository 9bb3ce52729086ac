/*
 * Turns the annotations on service methods and their parameters into calls on a RequestBuilder.
 * parseMethodAnnotation chooses the HTTP verb and builds the relative URL from a base URL, looked
 * up by the annotation's mapping key, followed by the annotation's path. parseParameAnnotation
 * sends each parameter annotation to headers, GET or POST parameters, multipart parts or the body,
 * checking the parameter's declared type first where that matters. A type mismatch is thrown as an
 * IllegalArgumentException, while an unrecognised parameter annotation is only logged.
 */
package tv.athena.http.annotationconverter

import android.util.Log
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import tv.athena.http.RequestBuilder
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.DELETE
import tv.athena.http.api.annotations.Field
import tv.athena.http.api.annotations.FieldMap
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParam
import tv.athena.http.api.annotations.GetParamMap
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.HeaderMap
import tv.athena.http.api.annotations.PUT
import tv.athena.http.api.annotations.Part
import tv.athena.http.api.annotations.PartList
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.PostParam
import tv.athena.http.api.annotations.PostParamMap
import tv.athena.http.api.annotations.Query
import tv.athena.http.api.annotations.QueryMap
import tv.athena.http.api.annotations.Url
import tv.athena.util.ClazzTypeUtils

/**
 * 将方法和参数上的注解转换为 RequestBuilder 的调用
 */
internal object AnnotationConverter {

    /**
     * Scheme prefixes compared and replaced by convertToHttps.
     */
    private var HTTP = "http:"
    private var HTTPS = "https:"

    private fun convertToHttps(url: String, useHttps: Boolean): String {
        if (url.startsWith(HTTPS)) {
            return url
        }
        var urlhttps = url
        if (useHttps) {
            urlhttps = urlhttps.replace(HTTP, HTTPS)
        }
        return urlhttps
    }

    private fun methodError(message: String, vararg args: Any?): RuntimeException {
        return methodError(null, message, *args)
    }

    /**
     * Appends a fixed marker to the message and builds it through methodError, so the text passes
     * through String.format together with args.
     */
    private fun parameterError(message: String, vararg args: Any?): RuntimeException {
        return methodError("$message (parameter #)", *args)
    }

    private fun <T> parseParameAnnotation(builder: RequestBuilder<T>,
                                          annotation: Annotation,
                                          type: Type,
                                          value: Any?) {

        // The erased class of the declared type; the type checks below compare it against String,
        // Map or List.
        val rawType = ClazzTypeUtils.getRawType(type)


        // The value must be declared as String; its toString() replaces the builder's URL
        // outright.
        if (annotation is  Url) {
            if (rawType != String::class.java) {
                throw parameterError("@Url  must be of type String: $rawType")
            }
            builder.mGotUrl = value.toString()
        } else if (annotation is  Header) {
            if (rawType != String::class.java) {
                throw parameterError("@Header  must be of type String: $rawType")
            }
            val key = annotation.key
            builder.addHeader(key, value as String)
        } else if (annotation is  HeaderMap) {
            validateParameType(rawType, type)
            builder.addHeaders(value as Map<String, String>)
        } else if (annotation is  PostParam) {
            val key = annotation.key
            // A null value leaves the parameter out, here and for the other single parameters.
            value?.let { builder.addPostParam(key, it.toString()) }
        } else if (annotation is  PostParamMap) {
            validateParameType(rawType, type)
            builder.addPostParams(value as Map<String, String>)
        } else if (annotation is  GetParam) {
            val key = annotation.key
            value?.let { builder.addGetParam(key, it.toString()) }
        } else if (annotation is  GetParamMap) {
            validateParameType(rawType, type)
            builder.addGetParams(value as Map<String, String>)
        } else if (annotation is Part) {
            builder.setMultiPartType(annotation.multipartType)
            if (value is IMultipartBody) {
                builder.addMultipartBody(value)
            } else {
                throw parameterError("@Part  must be of type MultipartBody: $rawType")
            }
        } else if (annotation is PartList) {
            builder.setMultiPartType(annotation.multipartType)
            if (List::class.java.isAssignableFrom(rawType)) {

                val listType = ClazzTypeUtils.getSupertype(type, rawType!!, List::class.java)
                if (listType !is ParameterizedType) {
                    throw parameterError("List must include generic types (e.g., List<IMultipartBody>)")
                }
                val multipartClass = IMultipartBody::class.java
                val elementType = ClazzTypeUtils.getParameterUpperBound(0, listType)

                if (!multipartClass.isAssignableFrom(ClazzTypeUtils.getRawType(elementType))) {
                    throw parameterError("PartList   must be of type IMultipageBody -> Type $elementType")
                }
                builder.addMultipartBodys(value as List<IMultipartBody>)

            } else {
                throw parameterError("List parameter type must be List")
            }
        } else if (annotation is Field) {
            val key = annotation.key
            value?.let { builder.addPostParam(key, it.toString()) }
        } else if (annotation is FieldMap) {
            validateParameType(rawType, type)
            builder.addPostParams(value as Map<String, String>)
        } else if (annotation is Query) {
            val key = annotation.key
            value?.let { builder.addGetParam(key, it.toString()) }
        } else if (annotation is QueryMap) {
            validateParameType(rawType, type)
            builder.addGetParams(value as Map<String, String>)
        } else if (annotation is Body) {
            if (value == null) {
                return
            }
            builder.setBody(value)
        } else {
            Log.e("HttpService:", "else ----------------------->annotation:" + annotation.javaClass.name)
        }
    }


    /**
     * Resolves the Map supertype of the declared type and requires both of its type arguments to
     * be exactly String. Map<String, String> passes; Map<String, Any> fails because its value type
     * is Any.
     */
    private fun validateParameType(c: Class<*>?, type: Type) {
        if (!Map::class.java.isAssignableFrom(c)) {
            throw parameterError("Map parameter type must be Map")
        }
        val mapType = ClazzTypeUtils.getSupertype(type, c!!, Map::class.java)
        if (mapType !is ParameterizedType) {
            throw parameterError("Map must include generic types (e.g., Map<String, String>)")
        }
        val keyType = ClazzTypeUtils.getParameterUpperBound(0, mapType)
        val valueType = ClazzTypeUtils.getParameterUpperBound(1, mapType)

        if (String::class.java != keyType || String::class.java != valueType) {
            throw parameterError("Map keys or values must be of type String -> keyType:$keyType ,valueType $valueType")
        }
    }

    fun <T> parseMethodAnnotation(request: RequestBuilder<T>,
                                  annotation: Annotation,
                                  map: Map<String, String>?,
                                  useHttps: Boolean) {

        var url = ""
        var baseUrlMapping = ""
        var method = "GET"

        if (annotation is Get) {
            baseUrlMapping = annotation.baseUrlMapping
            url = annotation.url
        } else if (annotation is Post) {
            baseUrlMapping = annotation.baseUrlMapping
            url = annotation.url
            method = "POST"
        } else if (annotation is PUT) {
            baseUrlMapping = annotation.baseUrlMapping
            url = annotation.url
            method = "PUT"
        } else if (annotation is DELETE) {
            baseUrlMapping = annotation.baseUrlMapping
            url = annotation.url
            method = "DELETE"
        }
        var baseUrl = ""
        if (map != null) {
            baseUrl = map[baseUrlMapping] ?: ""
        }

        val https = convertToHttps(baseUrl, useHttps)
        request.setMethod(method)
            .setRelativeUrl(https + url)
    }

    /**
     * Wraps the formatted message and the optional cause in an IllegalArgumentException; callers
     * throw the exception this returns.
     */
    private fun methodError(cause: Throwable?, message: String, vararg args: Any?): RuntimeException {
        return IllegalArgumentException(String.format(message, *args), cause)
    }


    /**
     * Applies the same declared type and argument value to each annotation on one parameter, in
     * array order. Later annotations can overwrite what earlier ones set, such as the URL or the
     * body.
     */
    fun <T> parseParameAnnotation(request: RequestBuilder<T>,
                                  annotations: Array<Annotation>,
                                  type: Type,
                                  args: Any?) {
        annotations.forEach {
            parseParameAnnotation(request, it, type, args)
        }
    }
}
