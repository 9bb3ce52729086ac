package tv.athena.annotation

import kotlin.reflect.KClass

/**
 * Marks the implementation of an Axis service; the service's "$$AxisBinder" builds it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ServiceRegister(val serviceInterface: KClass<*>)
