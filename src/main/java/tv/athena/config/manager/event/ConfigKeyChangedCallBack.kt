package tv.athena.config.manager.event

import androidx.annotation.Keep

/**
 * 配置实时更新
 */
@Keep
interface ConfigKeyChangedCallBack {
    /**
     * 被修改的KEY
     */
    fun keyChanged(key:String)
}
