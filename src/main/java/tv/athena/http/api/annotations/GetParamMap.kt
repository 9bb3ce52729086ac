package tv.athena.http.api.annotations

/** A Map<String, String> parameter whose entries are sent as query parameters. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class GetParamMap
