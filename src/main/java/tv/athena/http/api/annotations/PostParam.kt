package tv.athena.http.api.annotations

/** The parameter is sent as the form field [key]. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class PostParam(val key: String)
