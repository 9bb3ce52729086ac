/*
 * Static entry point that looks up or discards one service per interface, leaving creation and
 * caching to AxisCenter.
 */
package tv.athena.core.axis

class Axis {
    companion object {
        fun <T> getService(serviceInterface: Class<T>): T? {
            return AxisCenter.getAxisPoint(serviceInterface)
        }

        fun <T> destroyService(serviceInterface: Class<T>) {
            AxisCenter.removeAxisPoint(serviceInterface)
        }
    }
}
