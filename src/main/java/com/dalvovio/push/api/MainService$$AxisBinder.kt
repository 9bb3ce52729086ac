/*
 * Answers AxisProvider requests for MainService by creating a new MainServiceImpl on every
 * buildAxisPoint call.
 */
package com.dalvovio.push.api

import com.prirara.vstyle.service.MainServiceImpl
import tv.athena.core.axis.AxisProvider

class `MainService$$AxisBinder` : AxisProvider<MainService> {
    override fun buildAxisPoint(clazz: Class<MainService>): MainService {
        return MainServiceImpl()
    }
}
