package com.dralavo.config.callback

import androidx.annotation.Keep

/**
 * 配置实时更新
 */
@Keep
interface ConfigChangeCallback {
    /**
     * 被修改的KEY
     */
    fun keyChanged(key:String)
}
