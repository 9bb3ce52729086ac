package com.dalvovio.push.api

import androidx.annotation.Keep
import com.dalvovio.push.api.bean.PushResponse
import io.reactivex.rxjava3.core.Observable

/**
 * Reports push tokens and push results (shown or clicked) to the app's server.
 */
@Keep
interface ReportService {
    /** reportType: 1 shown with notifications off, 3 shown with them on, 2 clicked. */
    fun reportPushResult(pushId: Long, channelTypeId: Int, reportType: Int): Observable<PushResponse>?

    fun reportPushToken(token: String, channelTypeId: Int, deviceDescriptor: String): Observable<PushResponse>?
}
