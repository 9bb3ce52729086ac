/*
 * Declares the push config service that requests the current location.
 */
package com.dalvovio.push.api

import androidx.annotation.Keep
import com.dalvovio.push.api.bean.LocationRsp
import com.fenlatra.net.Rsp

@Keep
interface PushConfigService {

    /**
     * Returns a PushConfigService so calls can chain, as in init(url).getLocation().
     */
    fun init(baseUrl: String): PushConfigService


    /**
     * Suspends, and the result may be null.
     */
    suspend fun getLocation():Rsp<LocationRsp>?
}
