/*
 * Reads remote config keys through AppConfig and applies them to the ad platform, domain map and
 * push settings. Each watch function applies the current value once, then registers a key-changed
 * callback that re-reads the key from AppConfig rather than using the value passed in.
 * watchConfigKey works differently: it applies nothing at registration and only stores later
 * changes in SharedPreferences, converted by a Class token. Every apply function skips its setter
 * when the value fails its check, so the earlier setting stays in force.
 */
package com.prirara.vstyle.util

import android.content.SharedPreferences
import app.util.CommonUtils
import com.dralavo.commonutil.util.SharedPrefUtils
import com.dalvovio.push.PushConfigImpl
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.klog.api.KLog

/** 保存泛型相关的值到本地SP */
fun <T> saveChangedValue(clazz: Class<T>, key: String, value: String) {
    // The Class token decides which SharedPreferences putter saveConfigKeyValue uses.
    saveConfigKeyValue(clazz, key, value)
}

fun refreshAdPlatform() {
    loadAdPlatform()
}

fun refreshPushCustomHost() {
    applyPushCustomHost()
}

fun refreshDomainMap() {
    applyDomainMap()
}

fun refreshPushUpload() {
    applyPushUpload()
}

fun refreshPushRegType() {
    applyPushRegType()
}

fun watchAdPlatform() {
    loadAdPlatform()
    // The callback ignores `value`, and loadAdPlatform re-reads the key, so its empty-string check
    // also covers updates.
    AppConfig.registerKeyChanged("ad_platform", object : ConfigKeyChangedCallBack {
        override fun keyChanged(value: String) {
            refreshAdPlatform()
        }
    })
}

fun watchAppOpenAdConfig() {
    // Unlike the other watchers, nothing is read or applied now, and later changes are stored as
    // strings.
    watchConfigKey(String::class.java, "key_app_open_ad_config")
}

fun watchDomainMap() {
    applyDomainMap()
    AppConfig.registerKeyChanged("domain_map", object : ConfigKeyChangedCallBack {
        override fun keyChanged(value: String) {
            refreshDomainMap()
        }
    })
}

fun watchPushCustomHost() {
    applyPushCustomHost()
    AppConfig.registerKeyChanged("push_custom_host", object : ConfigKeyChangedCallBack {
        override fun keyChanged(value: String) {
            refreshPushCustomHost()
        }
    })
}

fun watchPushRegType() {
    applyPushRegType()
    AppConfig.registerKeyChanged("push_reg_type", object : ConfigKeyChangedCallBack {
        override fun keyChanged(value: String) {
            refreshPushRegType()
        }
    })
}

fun watchPushUpload() {
    applyPushUpload()
    AppConfig.registerKeyChanged("push_upload", object : ConfigKeyChangedCallBack {
        override fun keyChanged(value: String) {
            refreshPushUpload()
        }
    })
}

/**
 * 如果key值有变化，保存到本地
 */
fun<T> watchConfigKey(clazz:Class<T>, key:String) {
    // Only changes that arrive after registration are saved; the current value is never written
    // here.
    AppConfig.registerKeyChanged(key, object : ConfigKeyChangedCallBack {
    override fun keyChanged(value: String) {
            saveChangedValue(clazz,key,value)
        }
    })
}

fun <T> saveConfigKeyValue(clazz: Class<T>, key: String, value: String) {
    try {
        KLog.i("AppConfigUtils", "saveConfigKeyValue  $key => $value")
        // Kotlin's Boolean::class.java is the primitive class, whose canonical name "boolean"
        // matches java.lang.Boolean.TYPE. A boxed java.lang.Boolean class has the name
        // "java.lang.Boolean" and falls to else.
        when (clazz.canonicalName) {
            java.lang.Boolean.TYPE.canonicalName -> {
                // toBoolean gives true only for "true" in any case; any other text stores false
                // without throwing.
                SharedPrefUtils.putBoolean(key, value.toBoolean())
            }
            java.lang.Integer.TYPE.canonicalName -> {
                // A value such as "1.5" makes toInt throw NumberFormatException, which is caught
                // below, so nothing is stored.
                SharedPrefUtils.putInt(key, value.toInt())
            }
            java.lang.Long.TYPE.canonicalName -> {
                SharedPrefUtils.putLong(key, value.toLong())
            }
            java.lang.Float.TYPE.canonicalName -> {
                // The float goes straight through an editor and a synchronous commit. If
                // getPreferences returns null, the safe calls skip the write without any log.
                val preferences: SharedPreferences? = SharedPrefUtils.getPreferences()
                preferences?.edit()?.putFloat(key, value.toFloat())?.commit()
            }
            String::class.java.canonicalName -> {
                SharedPrefUtils.putString(key, value)
            }
            else -> {
                // This is thrown inside the try, so it is only logged and the caller never sees
                // it.
                throw IllegalArgumentException("Not support save this config type " + clazz.canonicalName)
            }
        }
    } catch (e: Exception) {
        KLog.w("AppConfigUtils", "saveConfigKeyValue exception ${e.message}")
        e.printStackTrace()
    }
}

fun loadAdPlatform() {
    // The empty default means an unset key leaves the current ad platform unchanged.
    val adPlatform: String = AppConfig.getString("ad_platform", "")
    if (adPlatform != "") {
        KLog.i("AppConfigUtils", "adPlatform:$adPlatform")
        CommonUtils.setAdPlatform(adPlatform)
    }
}

fun applyPushCustomHost() {
    // The default is non-blank, so when the key is unset the default host is still applied. Only a
    // blank configured value skips the setter.
    val host: String = AppConfig.getString("push_custom_host", "push.example")
    if (host.isNotBlank()) {
        KLog.i("AppConfigUtils", "setPushCustomHost:$host")
        PushConfigImpl.settings.setCustomHost(host)
    }
}

fun applyDomainMap() {
    val domainMap: String = AppConfig.getString("domain_map", "")
    if (domainMap != "") {
        KLog.i("AppConfigUtils", "domainMap:$domainMap")
        CommonUtils.setDomainMap(domainMap)
    }
}

fun applyPushUpload() {
    val upload: Int = AppConfig.getInt("push_upload", 1)
    // The default is 1. A negative value such as -1 skips the setter, while 0 is applied.
    if (upload >= 0) {
        KLog.i("AppConfigUtils", "setPushUpload:$upload")
        PushConfigImpl.settings.setPushUpload(upload)
    }
}

fun applyPushRegType() {
    val regType: Int = AppConfig.getInt("push_reg_type", 1)
    // Same rule as push_upload: negative values are ignored and 0 or more is applied.
    if (regType >= 0) {
        KLog.i("AppConfigUtils", "setRegType:$regType")
        PushConfigImpl.settings.setRegType(regType)
    }
}
