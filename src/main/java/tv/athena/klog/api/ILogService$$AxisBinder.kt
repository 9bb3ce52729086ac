/*
 * Supplies the log service: each buildAxisPoint call constructs and returns a new LogService.
 */
package tv.athena.klog.api

import tv.athena.core.axis.AxisProvider
import tv.athena.klog.hide.LogService

class `ILogService$$AxisBinder` : AxisProvider<ILogService> {
    override fun buildAxisPoint(clazz: Class<ILogService>): ILogService {
        return LogService()
    }
}
