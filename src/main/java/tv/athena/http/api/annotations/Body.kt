package tv.athena.http.api.annotations

/** The parameter is the request body. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Body
