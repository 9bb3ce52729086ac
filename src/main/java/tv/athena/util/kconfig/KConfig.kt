/*
 * Exposes build-environment settings through one singleton, and initConfig must run first. It
 * stores a delegate IAppConfig that every id, host and key getter forwards to, and computes
 * packageType, host, isEnvPrd and isRelease once. The package type depends on debuggability:
 * non-debuggable builds are always release, while debuggable builds may use a preference written
 * by setPackageType, falling back to the delegate. appId and host pick the release, test or dev
 * variant from the cached packageType. getConfig separately reads the app's BuildConfig fields by
 * reflection into a lazily built map.
 */
package tv.athena.util.kconfig

import java.util.concurrent.ConcurrentHashMap

import tv.athena.util.FP
import tv.athena.util.RuntimeInfo
import tv.athena.util.pref.CommonPref

object KConfig : IAppConfig {

    /**
     * Keyed by BuildConfig field name; it stays uninitialized until the first getConfig call.
     */
    private lateinit var configsMap: ConcurrentHashMap<String, Any>

    /**
     * 打包类型
     */
    @JvmField
    var packageType: String = "0"

    /**
     * 当前环境域名
     */
    @JvmField
    var host: String = ""

    /**
     * 是否正式环境
     */
    @JvmField
    var isEnvPrd: Boolean = true

    /**
     * 是否 release 版本
     */
    @JvmField
    var isRelease: Boolean = true

    const val TYPE_RELEASE = "0"

    const val TYPE_TEST = "1"

    const val TYPE_DEV = "2"

    /**
     * Set by initConfig; any forwarding getter throws UninitializedPropertyAccessException if it
     * is called before then.
     */
    private lateinit var config: IAppConfig

    /**
     * 初始化环境配置
     */
    fun initConfig(config: IAppConfig) {
        // The delegate must be stored first, because packageType() may fall back to it and host()
        // forwards to it.
        this.config = config
        packageType = packageType()
        // host() reads the packageType field, so it must run after the line above has set it.
        host = host()
        isEnvPrd = envPrd()
        isRelease = release()
    }

    /**
     * 根据环境使用包名
     */
    fun appId(): String {
        // Unknown types fall back to the release id, so a delegate value of "5" yields appIdPrd().
        return when (packageType) {
            TYPE_RELEASE -> {
                appIdPrd()
            }
            TYPE_TEST -> {
                appIdTest()
            }
            TYPE_DEV -> {
                appIdDev()
            }
            else -> {
                appIdPrd()
            }
        }
    }

    /**
     * 根据环境使用域名
     */
    fun host(): String {
        return when (packageType) {
            TYPE_RELEASE -> {
                hostPrd()
            }
            TYPE_TEST -> {
                hostTest()
            }
            TYPE_DEV -> {
                hostDev()
            }
            else -> {
                hostPrd()
            }
        }
    }

    /**
     * 是否为正式环境
     */
    fun envPrd(): Boolean {
        return when (packageType) {
            TYPE_RELEASE -> {
                true
            }
            TYPE_TEST -> {
                false
            }
            TYPE_DEV -> {
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * 是否为 release
     */
    fun release(): Boolean {
        return !RuntimeInfo.sIsDebuggable
    }

    /**
     * 当前打包类型，非调试包为 TYPE_RELEASE
     */
    override fun packageType(): String {
        return evalPackageType()
    }

    /**
     * 获取 BuildConfig 值
     */
    fun getConfig(key: String): Any? {
        return getConfigValue(key)
    }

    /**
     * 正式版包名
     */
    override fun appIdPrd(): String {
        return config.appIdPrd()
    }

    /**
     * 测试版包名
     */
    override fun appIdTest(): String {
        return config.appIdTest()
    }

    /**
     * 开发版包名
     */
    override fun appIdDev(): String {
        return config.appIdDev()
    }

    /**
     * 正式环境 Host
     */
    override fun hostPrd(): String {
        return config.hostPrd()
    }

    /**
     * 测试环境 Host
     */
    override fun hostTest(): String {
        return config.hostTest()
    }

    /**
     * 开发环境 Host
     */
    override fun hostDev(): String {
        return config.hostDev()
    }

    /**
     * 崩溃收集 id
     */
    override fun crashAppId(): String {
        return config.crashAppId()
    }

    /**
     * 微信 AppId
     */
    override fun wechatAppId(): String {
        return config.wechatAppId()
    }

    /**
     * 微信 Secret
     */
    override fun wechatSecret(): String {
        return config.wechatSecret()
    }

    /**
     * qq AppId
     */
    override fun qqAppId(): String {
        return config.qqAppId()
    }

    /**
     * qq Secret
     */
    override fun qqSecret(): String {
        return config.qqSecret()
    }

    /**
     * 新浪 AppId
     */
    override fun weiboAppId(): String {
        return config.weiboAppId()
    }

    /**
     * 新浪 Secret
     */
    override fun weiboSecret(): String {
        return config.weiboSecret()
    }


    /**
     * 评估打包类型
     *
     * @return 0 release, 1 test, 2 develop
     */
    private fun evalPackageType(): String {

        // Non-debuggable builds ignore both the stored preference and the delegate's value.
        if (!RuntimeInfo.sIsDebuggable) {
            return TYPE_RELEASE
        }

        // A stored preference wins over the delegate; a null stored value becomes release, and a
        // missing preference instance falls through to the delegate.
        return if (CommonPref.instance()?.contain("packageType") == true) {
            CommonPref.instance()?.getString("packageType") ?: TYPE_RELEASE
        } else config.packageType()
    }

    /**
     * 设置打包类型
     */
    fun setPackageType(type: String) {

        if (!RuntimeInfo.sIsDebuggable) {
            return
        }

        // Normalizes the input, so "3" is stored as TYPE_RELEASE.
        val pkgType = when (type) {
            TYPE_DEV -> TYPE_DEV
            TYPE_RELEASE -> TYPE_RELEASE
            TYPE_TEST -> TYPE_TEST
            else -> TYPE_RELEASE
        }

        // Only persists the choice; the cached packageType, host and flags change on the next
        // initConfig call.
        CommonPref.instance()?.put("packageType", pkgType)
    }

    /**
     * 获取配置
     */
    private fun getConfigValue(key: String): Any? {
        // configsMap is only created by initBuildConfig, so load it on first use
        if (!::configsMap.isInitialized || FP.empty(configsMap)) {
            initBuildConfig()
        }

        return configsMap[key]
    }

    /**
     * 初始化 BuildConfig 的值
     */
    private fun initBuildConfig() {
        try {
            // The map is assigned before reflection, so it is initialized even when the class
            // lookup fails.
            configsMap = ConcurrentHashMap()
            // Looks up the generated BuildConfig class under the runtime package name.
            val clazz = Class.forName(RuntimeInfo.sPackageName + ".BuildConfig")

            with(clazz.declaredFields) {
                for (field in this) {
                    field.isAccessible = true
                    // Reads each field with the class as receiver, which works for static fields;
                    // keys are the field names.
                    configsMap[field.name] = field[clazz]
                }
            }
        } catch (e: Throwable) {
            // Failures are only printed, leaving the map empty or partly filled, so getConfig
            // returns null for missing keys.
            e.printStackTrace()
        }
    }
}
