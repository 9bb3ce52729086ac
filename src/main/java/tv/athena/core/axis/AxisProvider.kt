/*
 * Given the requested class, returns an instance typed as that service.
 */
package tv.athena.core.axis

/**
 * Implemented by each "<Service>$$AxisBinder": builds the service's implementation.
 */
interface AxisProvider<T> {
    fun buildAxisPoint(clazz: Class<T>): T
}
