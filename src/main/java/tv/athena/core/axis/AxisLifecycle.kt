/*
 * Both hooks take no arguments and return nothing.
 */
package tv.athena.core.axis

/**
 * A service implementing this is told when Axis creates it and when Axis destroys it.
 */
interface AxisLifecycle {
    fun init()
    fun unInit()
}
