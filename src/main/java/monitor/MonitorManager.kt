/*
 * One shared instance keeps the environment given to init and logs its availability and version
 * code; a later init replaces the stored environment.
 */
package monitor

import app.host.HostEnvironment
import tv.athena.klog.api.KLog

/**
 * App monitoring, started once with the host's environment when Firebase is present.
 */
class MonitorManager private constructor() {
    companion object {
        val instance = MonitorManager()
    }

    /**
     * Null until init runs.
     */
    var environment: HostEnvironment? = null
        private set

    fun init(environment: HostEnvironment) {
        this.environment = environment
        KLog.i("MonitorManager", "init, available=${environment.isAvailable()} versionCode=${environment.getVersionCode()}")
    }
}
