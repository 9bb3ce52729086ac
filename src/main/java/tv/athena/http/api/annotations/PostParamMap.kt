package tv.athena.http.api.annotations

/** A Map<String, String> parameter whose entries are sent as form fields. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class PostParamMap
