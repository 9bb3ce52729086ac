package tv.athena.http.api.annotations

/** A PUT to [url] on the base url mapped under [baseUrlMapping]. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class PUT(val baseUrlMapping: String = "", val url: String = "")
