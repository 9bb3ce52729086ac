/*
 * Wraps a ConfigDataProvider for one business code and acts as its status listener to drive
 * retries. A cloud success resets the consecutive-failure count. Each failure increments it and,
 * while the count is below MAX_RETRY_TIMES, schedules another provider refresh after a doubling
 * delay. Once five failures have accumulated, automatic retries stop and
 * refreshConfigByNetworkChanged is what fetches again.
 */
package tv.athena.config.manager

import tv.athena.config.manager.data.ConfigDataProvider
import tv.athena.config.manager.trigger.RefreshConfigTimer
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * <p>Init AppConfig Module TO begin Sync config and refresh </p>
 */
class ConfigMgr(bssCode: String) : ConfigDataProvider.PullConfigStatusListener{



    fun getConfigs(): Map<String, String> {
        return mProvider.configs
    }

    var bssCode = bssCode

    fun getExtendInfoWithResp(): Map<String, String>? {
        return mProvider.extendInfoWithResp
    }

    /**
     * 失败重试配置:
     * 连续失败次数 n 小于 MAX_RETRY_TIMES 时, 延迟 2^(n+1) 秒后重试
     */
    private var mContinuousFailCount = 0 //连续失败的次数

    private var mProvider = ConfigDataProvider(bssCode, this)

    private val MAX_RETRY_TIMES = 5

    init {
        RefreshConfigTimer().init()
    }

    // 5: 拉取成功, 6: 拉取失败
    override fun onConfigUpdate(status: Int) {

        if (ConfigDataProvider.STATUS_CLOUD_SUCCESS == status) {
            mContinuousFailCount = 0
            KLog.i(AppConfig.TAG, "Config update Success ")
        } else if (ConfigDataProvider.STATUS_CLOUD_FAILED == status) {
            KLog.i(AppConfig.TAG, "Config update Fail Count: %d ", ++mContinuousFailCount)
            if (mContinuousFailCount < MAX_RETRY_TIMES) {
                CoroutinesTask {
                    mProvider.refreshConfig()
                }.runDelay((2 shl mContinuousFailCount) * 1000)
            }
        }
    }

    fun refreshConfig(){
        mProvider.refreshConfig()
    }

    fun refreshConfigByNetworkChanged() {
        KLog.i(AppConfig.TAG, "Network available! Fail Count: %d ", mContinuousFailCount)
        // Below the limit, either the last fetch succeeded or a delayed retry is already pending,
        // so this acts only after backoff has given up.
        if (mContinuousFailCount >= MAX_RETRY_TIMES) {
            mProvider.refreshConfig()
        }
    }
    /**
     * 设置扩展信息
     *
     * @param json
     *
     */
    fun setExtendInfo(json : String){
        mProvider.setExtendInfo(json)
    }

    fun setRequestParams(map : Map<String,String>){
        mProvider.setRequestParams(map)
    }

}
