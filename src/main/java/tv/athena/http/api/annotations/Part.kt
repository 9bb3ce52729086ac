package tv.athena.http.api.annotations

/** An IMultipartBody parameter sent as one part of a [multipartType] body. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Part(val multipartType: String = "multipart/form-data")
