/*
 * One shared instance holds a class-keyed service map and a weak link to the resumed activity.
 * onEvent only logs, and the two-argument form passes an empty map. Pause clears the link only for
 * that same activity, so a late pause from an older screen keeps the newer one.
 */
package tracker

import android.app.Activity
import java.lang.ref.WeakReference
import tv.athena.klog.api.KLog

/**
 * The app's event tracker: records named events with their label and parameters, keeps the
 * services registered with it, and follows the resumed activity.
 */
class ActivityTracker private constructor() {
    companion object {
        private const val TAG = "ActivityTracker"
        private val INSTANCE = ActivityTracker()

        @JvmStatic
        fun getInstance(): ActivityTracker = INSTANCE
    }

    /**
     * No locking; registering a class again replaces the earlier service.
     */
    private val services = HashMap<Class<*>, Any>()
    private var resumed: WeakReference<Activity>? = null

    fun <T : Any> register(serviceClass: Class<T>, service: T) {
        services[serviceClass] = service
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(serviceClass: Class<T>): T? = services[serviceClass] as? T

    fun onEvent(eventId: String, label: String) {
        onEvent(eventId, label, HashMap())
    }

    fun onEvent(eventId: String, label: String, params: HashMap<String, String>) {
        KLog.i(TAG, "onEvent $eventId label=$label params=$params")
    }

    fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    fun onActivityPaused(activity: Activity) {
        if (resumed?.get() === activity) {
            resumed = null
        }
    }

    /** The activity resumed last and not paused since, if any. */
    fun currentActivity(): Activity? = resumed?.get()
}
