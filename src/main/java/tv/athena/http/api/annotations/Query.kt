package tv.athena.http.api.annotations

/** The parameter is sent as the query parameter [key]. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Query(val key: String)
