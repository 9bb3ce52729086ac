/*
 * Binds PushConfigService to PushConfigServiceImpl so the Axis provider can return it.
 */
package com.dalvovio.push.api

import com.dalvovio.push.service.PushConfigServiceImpl
import tv.athena.core.axis.AxisProvider

class `PushConfigService$$AxisBinder` : AxisProvider<PushConfigService> {
    override fun buildAxisPoint(clazz: Class<PushConfigService>): PushConfigService {
        // Each call builds a new instance without calling init on it.
        return PushConfigServiceImpl()
    }
}
