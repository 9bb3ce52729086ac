/*
 * Provides a process-wide facade over ConfigMgr. initConfigs must run first: until then every
 * getter returns its default and the refresh and setter calls do nothing. Reads take the manager's
 * current string map and convert the value on each call, falling back to the default when the key
 * is missing or parsing fails. Listeners register per key, and when a ConfigChangedEvent arrives,
 * every callback for a key the event reports as changed receives that key's current string.
 */
package tv.athena.config.manager

import java.util.concurrent.ConcurrentHashMap

import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.KLog
import tv.athena.util.JsonParser

/**
 * <p>  Config Module </p>
 */
object AppConfig {

    const val PRODUCT_HOST = "https://config-api.example"
    const val DEV_HOST = "https://config-api-test.example"
    const val TEST_HOST = "https://config-api-test.example"
    const val BASE_URL_KEY = "AppConfig_EnvHost_Key"

    /**
     * Business code set by initConfigs; onRefreshConfigEvent passes it to the event to ask which
     * keys changed.
     */
    var mBssCode : String  = ""    //业务code
    /**
     * Maps each key to its listeners; the lists are plain ArrayLists, so every read or write of
     * them happens under the AppConfig class lock.
     */
    private  var mConfigMap : MutableMap<String, MutableList<ConfigKeyChangedCallBack>> = ConcurrentHashMap()
    private var mConfigMgr : ConfigMgr? = null
    const val TAG = "AppConfig"

    /**
     * 获取服务端扩展信息
     *
     * @return 扩展信息
     */
    fun getExtendInfoWithResp(): Map<String, String>? {
        return mConfigMgr?.getExtendInfoWithResp()
    }

    /**
     * 应用配置模块 初始化
     *
     * @param  bssCode bssCode
     */
    fun initConfigs(bssCode: String, baseUrl : String = PRODUCT_HOST) {
        mBssCode = bssCode
        // Throws if no IHttpService is registered with Axis.
        val service = Axis.getService(IHttpService::class.java)!!
        // The key must equal the mapping key on ConfigApi.
        service.config().putBaseUrlMapping(BASE_URL_KEY, baseUrl)
        // Replaces any earlier manager; constructing one also inits a RefreshConfigTimer.
        mConfigMgr = ConfigMgr(bssCode)
        // Without this subscription onRefreshConfigEvent never receives ConfigChangedEvent
        // messages.
        Sly.subscribe(this)
    }

    /**
     * 根据key获取配置内容
     *
     * @param key 返回内容对应的Key
     * @param defVal 当key对应的结果为空或者解析Json时发生异常,返回的默认值.
     * @return 相应的结果
     */

    operator fun <T> get(key: String, clazz: Class<T>, defVal: T?): T? {
        val map = mConfigMgr?.getConfigs()
        val value = map?.get(key)
        return if (value != null) {
            // Any exception from JsonParser, such as malformed JSON for clazz, yields defVal
            // instead of propagating.
            try {
                JsonParser.parseObject(value, clazz)
            } catch (e: Exception) {
                KLog.e(AppConfig.TAG, "Json Syntax Eception: $key", e)
                return defVal
            }

        } else {
            defVal
        }
    }

    /**
     * 根据key获取配置内容
     *
     * @param key 返回内容对应的Key
     *
     * @return 相应的结果
     */

    operator fun <T> get(key: String, clazz: Class<T>): T? {
        return AppConfig.get(key, clazz, null)
    }

    /**
     * 根据key获取配置内容
     *
     * @param key 返回内容对应的Key
     *
     * @return 相应的结果
     */

    fun getString(key: String, defVal: String): String {
        return mConfigMgr?.getConfigs()?.get(key) ?: defVal
    }

    /**
     * 根据key获取配置内容
     *
     * @param key 返回内容对应的Key
     *
     * @return 相应的结果
     */

    fun getInt(key: String, defVal : Int): Int {
        return try {
            // A missing key yields "", whose toInt throws, so defVal is returned; " 12" or "12.5"
            // also end in defVal.
            getString(key, "").toInt()
        } catch (e: Throwable) {
            defVal
        }
    }

    /**
     * 根据key获取配置内容
     *
     * @param key 返回内容对应的Key
     *
     * @return 相应的结果
     */
    fun getBoolean(key: String, defVal : Boolean): Boolean {
        return try {
            // Only integer strings count: "1" gives true, while "0" or "-3" give false; "true" or
            // a missing key throws and returns defVal.
            getString(key, "").toInt() > 0
        } catch (e: Throwable) {
            defVal
        }
    }

    /**
     * 根据key获取配置内容
     *
     * @param key 返回内容对应的Key
     *
     * @return 相应的结果
     */
    fun getLong(key: String, defVal: Long): Long {
        return try {
            // Same pattern as getInt, but toLong also accepts values beyond Int range such as
            // "3000000000".
            getString(key, "").toLong()
        } catch (e: Throwable) {
            defVal
        }

    }

    /**
     * 设置http 请求的主机
     *
     * @param baseUrl 新的请求主机
     *
     */
    fun setConfigEnvHost(baseUrl: String) {
        val service = Axis.getService(IHttpService::class.java)!!
        // Overwrites the mapping initConfigs set; it does not touch mConfigMgr, so it also works
        // before initConfigs.
        service.config().putBaseUrlMapping(AppConfig.BASE_URL_KEY, baseUrl)
    }

    fun refreshConfig(){
       mConfigMgr?.refreshConfig()
    }

    fun refreshConfigByNetworkChanged() {
        // The manager refetches here only if its automatic retries have already stopped.
        mConfigMgr?.refreshConfigByNetworkChanged()
    }

    /**
     * 注册监听某一属性值的变化
     *
     * @param key 指定对应的Key,注册之后key下属性值一旦发生变化,
     * 均会回调到KeyChangedCallBack中.请特别注意!
     *
     */
    fun registerKeyChanged(key: String, callBack: ConfigKeyChangedCallBack) {
        synchronized(AppConfig::class.java) {
            // Checking and inserting under one lock stops two first registrations for a key from
            // each creating a list, with one overwriting the other.
            if (mConfigMap[key] == null) {
                val list = ArrayList<ConfigKeyChangedCallBack>()
                list.add(callBack)
                mConfigMap[key] = list
            } else {
                // A callback registered twice is stored twice and is called twice per change.
                mConfigMap[key]?.add(callBack)
            }
        }
    }

    /**
     * 反注册某一属性值的变化
     *
     * @param key 指定对应的Key
     * @param callBack 执行callBack
     *
     *
     */
    fun unRegisterKeyChanged(key: String, callBack : ConfigKeyChangedCallBack) {
        synchronized(AppConfig::class.java) {
            if (mConfigMap[key] != null) {
                // ArrayList.remove drops only the first matching entry; an emptied list stays in
                // the map.
                mConfigMap[key]?.remove(callBack)
            }
        }
    }

    /**
     * 设置扩展信息的json字符串
     *
     * @param json
     *
     */
    fun setExtendInfo(json : String){
        mConfigMgr?.setExtendInfo(json)
    }

    fun setRequestParams(map : Map<String,String>){
        mConfigMgr?.setRequestParams(map)
    }

    /**
     * 配置更新的响应
     *
     * @param changedEvent
     *
     */
    @MessageBinding(scheduler = 0)
    fun onRefreshConfigEvent(changedEvent: ConfigChangedEvent) {
        KLog.d(AppConfig.TAG, "onRefreshConfigEvent")
        // Holding the same lock as register and unregister keeps other threads from changing the
        // lists while they are being iterated.
        synchronized(AppConfig::class.java) {
            val iterator = mConfigMap.keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()

                if (changedEvent.hadChanged(mBssCode,key)) {
                    val list = mConfigMap[key]
                    list?.forEach {
                        // Passes the current string value, or "" if the key is now absent.
                        it.keyChanged(getString(key,""))
                    }
                }
            }
        }
    }

}
