package tv.athena.annotation

/**
 * Marks a method that receives the Sly message of its parameter type; scheduler 0 delivers on the
 * main thread, 1 on Sly's IO thread, 2 on the posting thread.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class MessageBinding(val scheduler: Int = 0)
