package tv.athena.http.api.annotations

/** A List<IMultipartBody> parameter sent as parts of a [multipartType] body. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class PartList(val multipartType: String = "multipart/form-data")
