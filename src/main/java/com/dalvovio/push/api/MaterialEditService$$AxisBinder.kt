/*
 * Binds MaterialEditService to MaterialEditServiceImpl so the Axis provider can return it.
 */
package com.dalvovio.push.api

import com.dalvovio.push.service.MaterialEditServiceImpl
import tv.athena.core.axis.AxisProvider

class `MaterialEditService$$AxisBinder`: AxisProvider<MaterialEditService> {
    override fun buildAxisPoint(clazz: Class<MaterialEditService>): MaterialEditService {
        // Builds a new instance on every call and ignores clazz.
        return MaterialEditServiceImpl()
    }
}
