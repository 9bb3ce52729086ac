/*
 * Receiver for named events with a label and optional string parameters.
 */
package com.dalvovio.iap.imp

import java.util.HashMap

/**
 * 数据统计
 */
interface PayStatistics {

    fun onEvent(eventId: String, label: String)

    fun onEvent(eventId: String, label: String, params: HashMap<String, String>)
}
