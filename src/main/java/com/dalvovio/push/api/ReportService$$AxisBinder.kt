/*
 * Answers AxisProvider requests for ReportService with a fresh ReportServiceImpl on every
 * buildAxisPoint call.
 */
package com.dalvovio.push.api

import com.prirara.vstyle.service.ReportServiceImpl
import tv.athena.core.axis.AxisProvider

class `ReportService$$AxisBinder` : AxisProvider<ReportService> {
    override fun buildAxisPoint(clazz: Class<ReportService>): ReportService {
        return ReportServiceImpl()
    }
}
