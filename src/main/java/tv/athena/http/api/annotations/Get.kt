package tv.athena.http.api.annotations

/** A GET to [url] on the base url mapped under [baseUrlMapping]. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Get(val baseUrlMapping: String = "", val url: String = "")
