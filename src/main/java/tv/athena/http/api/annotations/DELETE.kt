package tv.athena.http.api.annotations

/** A DELETE to [url] on the base url mapped under [baseUrlMapping]. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class DELETE(val baseUrlMapping: String = "", val url: String = "")
