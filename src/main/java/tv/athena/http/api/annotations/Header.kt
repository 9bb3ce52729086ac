package tv.athena.http.api.annotations

/** The String parameter is sent as the header [key]. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Header(val key: String)
