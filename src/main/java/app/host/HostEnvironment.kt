/*
 * Contract for a host that reports availability, a version code and a Context.
 */
package app.host

import android.content.Context

interface HostEnvironment {
    fun isAvailable(): Boolean
    fun getVersionCode(): Long
    fun getContext(): Context
}
