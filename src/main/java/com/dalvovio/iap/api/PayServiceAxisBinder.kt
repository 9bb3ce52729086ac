/*
 * Tells Axis how to build PayService: each buildAxisPoint call returns a new PayServiceImp.
 */
package com.dalvovio.iap.api

import com.dalvovio.iap.imp.PayServiceImp

import tv.athena.core.axis.AxisProvider

class `PayService$$AxisBinder` : AxisProvider<PayService> {

    override fun buildAxisPoint(clazz: Class<PayService>): PayService {
        return PayServiceImp()
    }
}
