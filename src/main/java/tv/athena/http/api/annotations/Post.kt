package tv.athena.http.api.annotations

/** A POST to [url] on the base url mapped under [baseUrlMapping]. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Post(val baseUrlMapping: String = "", val url: String = "")
