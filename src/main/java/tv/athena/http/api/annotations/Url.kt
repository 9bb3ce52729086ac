package tv.athena.http.api.annotations

/** The String parameter is the full url, in place of the method annotation's. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Url
