package tv.athena.config.manager.event

import androidx.annotation.Keep

/**
 * 配置实时更新
 */
@Keep
interface ConfigKeyChangedCallBack {
    /**
     * The key's new value.
     */
    fun keyChanged(value:String)
}
