/*
 * Holds the current configs for one bssCode and refreshes them in two stages: a disk cache read,
 * then a full cloud fetch. Each result is merged into one shared ConfigResponse under a lock. Keys
 * that changed or were removed are posted over Sly, and the listener gets each status code.
 * Construction starts the first refresh and subscribes to RefreshConfigEvent. Later refreshes are
 * throttled and skipped while a request chain is still running.
 */
package tv.athena.config.manager.data

import android.os.SystemClock

import java.util.Arrays
import java.util.LinkedList

import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.TimeUtils

class ConfigDataProvider(var bssCode: String, var mListener: PullConfigStatusListener? = null) {

    @Retention(AnnotationRetention.SOURCE)
    annotation class Status

    /**
     * refreshConfig reads this value: INIT starts from the cache, 5 or 6 allow a new cloud
     * request, and 1 to 4 mean a request chain is still running.
     */
    @Status
    private var mCurStatus = STATUS_INIT
    private var mLastRefreshConfigTime = 0L

    /**
     * Every reader sees this single instance, and combineConfig overwrites its fields in place
     * instead of replacing it.
     */
    private val mConfigResponse = ConfigResponse()

    private var params: Map<String, String>? = null
    private var extendInfo: String = ""

    private val mCacheSource: IDataSource = ConfigCacheSource()
    private val mCloudSource: IDataSource = CloudApiSource()

    init {
        mConfigResponse.bssCode = bssCode
        // The last-refresh time is still 0 here, so this first refresh always goes ahead and
        // starts with the cache read.
        refreshConfig()
        Sly.subscribe(this)
    }

    val configs: Map<String, String>
        get() = mConfigResponse.configs

    val extendInfoWithResp: Map<String, String>?
        get() = mConfigResponse.extendInfo

    @Synchronized
    private fun combineConfig(response: ConfigResponse) {
        val oldResp = ConfigResponse(mConfigResponse)
        mConfigResponse.apply {
            result = response.result
            configs = response.configs
            deletes = response.deletes
            extendInfo = response.extendInfo
            bssCode = response.bssCode
            bssMode = response.bssMode
            bssVersion = response.bssVersion
        }
        notifyChangedConfig(oldResp, mConfigResponse)
    }

    @Synchronized
    private fun notifyChangedConfig(oldResp: ConfigResponse, newResp: ConfigResponse) {
        val oldConfigMap = newResp.configs
        val newConfigMap = oldResp.configs
        val changedList = LinkedList<String>()
        // Collects the keys of the incoming configs that are new or whose value differs. For
        // example, old {a=1,b=2} and new {a=1,b=3,c=4} give [b, c].
        for ((key, value) in oldConfigMap) {
            if (value != newConfigMap[key]) {
                changedList.add(key)
            }
        }
        // Keys that were present before but are missing now count as removed. With old keys {a,b}
        // and new keys {a}, key b is logged and added to the changed list.
        val deleteConfigs = newConfigMap.keys.apply {
            removeAll(oldConfigMap.keys)
        }
        val it = deleteConfigs.iterator()

        while (it.hasNext()) {
            KLog.i("AppConfig", " Config Removed! Key %s ", it.next())
        }
        changedList.addAll(deleteConfigs)
        if (changedList.isEmpty()) {
            KLog.i("AppConfig", " Config update! But no configs changed!")
        } else {
            KLog.i("AppConfig", "Config update! changedKeys  ${Arrays.toString(changedList.toTypedArray())}")
            Sly.postMessage(ConfigChangedEvent(bssCode, changedList))
        }
    }

    private fun requestCacheConfig() {
        KLog.i("AppConfig", "request Cache config Start: $bssCode")
        mCurStatus = STATUS_REQ_CACHE
        val request = ConfigRequest()
        request.bssCode = bssCode
        // The version is 0 here. The later cloud request sends whatever version mConfigResponse
        // holds by then, which a cache hit may have set.
        request.bssVersion = 0
        request.extendInfo = extendInfo
        request.params = params

        mCacheSource.getConfigs(request, { response ->
            combineConfig(response)
            updateStatus(STATUS_CACHE_SUCCESS)
            KLog.d("AppConfig", "request cache config Success: $bssCode ")
            // Both cache success and cache failure go on to a full cloud fetch, so the cache only
            // supplies a quick first value.
            requestCloudConfig("all")
        }, {
            KLog.d("AppConfig", "request cache config Failed: $bssCode  ${if (it == null) "" else it}")
            requestCacheFaile()
        })
    }

    private fun requestCacheFaile() {
        updateStatus(STATUS_CACHE_FAILED)
        requestCloudConfig("all")
    }

    private fun requestCloudConfig(bssMode: String) {
        KLog.i("AppConfig", "request cloud config Start: $bssCode Mode: $bssMode")
        val bssVersion = mConfigResponse.bssVersion
        val request = ConfigRequest()
        request.extendInfo = extendInfo
        request.params = params
        request.bssCode = bssCode
        request.bssVersion = bssVersion
        request.bssMode = bssMode
        mCurStatus = STATUS_REQ_CLOUD
        mCloudSource.getConfigs(request, { response ->
            combineConfig(response)
            // Saves the merged state rather than the raw response, so the next cold start reads
            // what the app last held.
            mCacheSource.updateConfigs(mConfigResponse)
            updateStatus(STATUS_CLOUD_SUCCESS)
            KLog.d("AppConfig", "request cloud config Success: $bssCode ")
        }, {
            KLog.d("AppConfig", "request cloud config Failed: ${if (it == null) "" else it}")
            requestCloundFaile()
        })
    }

    private fun requestCloundFaile() {
        // Clearing the time lets the next refreshConfig run at once instead of waiting out the
        // one-minute throttle.
        mLastRefreshConfigTime = 0
        updateStatus(STATUS_CLOUD_FAILED)
    }

    private fun updateStatus(status: Int) {
        mCurStatus = status
        mListener?.onConfigUpdate(status)
    }

    @MessageBinding
    fun onRefreshConfigEvent(refreshConfigEvent: RefreshConfigEvent) {
        KLog.i("AppConfig", "receive RefreshConfigEvent! ")
        refreshConfig()
    }

    fun refreshConfig() {
        // Allows at most one refresh per minute, measured on the monotonic elapsedRealtime clock.
        // For example, a call 30 s after the last one is dropped. A time of 0 means no refresh
        // yet (or a failed one), which always goes ahead, even in the first minute after boot.
        if (mLastRefreshConfigTime > 0 && SystemClock.elapsedRealtime() - mLastRefreshConfigTime < TimeUtils.MINUTES.toMillis(1)) {
            KLog.i("AppConfig", "refresh too frequently! ")
            return // refresh too frequently.
        }
        mLastRefreshConfigTime = SystemClock.elapsedRealtime()
        if (mCurStatus == STATUS_INIT) {
            requestCacheConfig()
        } else if (mCurStatus > STATUS_REQ_CLOUD) {
            requestCloudConfig("all")
        } else {
            KLog.i("AppConfig", "state invalid! is requesting, Status: $mCurStatus")
        }
    }

    /**
     * Only requests built after this call use the new value; a request already sent keeps the old
     * one. setRequestParams works the same way.
     */
    fun setExtendInfo(json: String) {
        this.extendInfo = json
    }

    fun setListener(listener: PullConfigStatusListener) {
        this.mListener = listener
    }

    fun setRequestParams(map: Map<String, String>) {
        this.params = map
    }

    interface PullConfigStatusListener {
        fun onConfigUpdate(status: Int)
    }

    companion object {
        const val STATUS_INIT = 0
        const val STATUS_REQ_CACHE = 1
        const val STATUS_CACHE_SUCCESS = 2
        const val STATUS_CACHE_FAILED = 3

        const val STATUS_REQ_CLOUD = 4
        const val STATUS_CLOUD_SUCCESS = 5
        const val STATUS_CLOUD_FAILED = 6
    }
}
