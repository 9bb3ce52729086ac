/*
 * Lazily creates and caches one service instance per interface through a generated binder class
 * named after that interface. Lookups read the concurrent map without locking. A miss locks on the
 * Class object and checks again, so concurrent first calls share a single build.
 */
package tv.athena.core.axis

import android.util.Log

import java.util.concurrent.ConcurrentHashMap

internal class AxisCenter {
    companion object {
        private const val TAG = "AxisCenter"
        private val mCenter = ConcurrentHashMap<Class<*>, Any?>()

        @Suppress("UNCHECKED_CAST")
        fun <T> getAxisPoint(clazz: Class<T>): T? {
            return (mCenter[clazz] ?: synchronized(clazz) {
                try {
                    // Service instances are built by the generated "$$AxisBinder" class of the interface
                    (mCenter[clazz] ?: (Class.forName("${clazz.canonicalName}\$\$AxisBinder").newInstance() as? AxisProvider<T>)
                            ?.buildAxisPoint(clazz).also {
                                (it as? AxisLifecycle)?.init()
                                // init runs before the instance is put in the map, so lock-free
                                // readers only ever see initialised services.
                                mCenter[clazz] = it
                            })
                } catch (e: Exception) {
                    // Any exception while building is logged, and the call returns null.
                    Log.e(TAG, "newInstance Axis Service fail, $e")
                    null
                }
            }) as? T
        }

        /**
         * After removal, the next getAxisPoint builds a new instance; unInit runs only if the
         * removed one implements AxisLifecycle.
         */
        fun <T> removeAxisPoint(clazz: Class<T>) {
            (mCenter.remove(clazz) as? AxisLifecycle)?.unInit()
        }
    }
}
