/*
 * Builds a Retrofit service on each call and POSTs token or result bodies. Each body carries a
 * UserId snapshot of tag, uid, app version, device info and service country. Both reports follow
 * the same path: userId(), then a data bean, then the matching PushReportApi method.
 */
package com.prirara.vstyle.service

import app.push2.CityProvider
import app.util.CommonUtils
import com.dalvovio.push.api.ReportService
import com.dalvovio.push.api.bean.PushResponse
import com.dalvovio.push.bean.PushResultData
import com.dalvovio.push.bean.PushTokenData
import com.dalvovio.push.bean.UserId
import com.fenlatra.net.ApiCreator
import com.prirara.vstyle.flutter.channel.NetConfigChannel
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.annotation.ServiceRegister

/**
 * Sends push tokens and push results to the app's server, the host of the domain list.
 */
@ServiceRegister(serviceInterface = ReportService::class)
class ReportServiceImpl : ReportService {

    /**
     * A new service is built on every report, so the base URL follows whatever domain list is
     * current at call time.
     */
    private fun api(): PushReportApi =
        ApiCreator.createService(PushReportApi::class.java, "https://" + NetConfigChannel.getDomainNameList())

    /**
     * A uid that is missing, non-numeric or beyond Int range becomes 0. For example, "123" gives
     * 123, while "9999999999" gives 0.
     */
    private fun userId() = UserId(
        CommonUtils.getInterfaceTag(),
        CityProvider.getUid()?.toIntOrNull() ?: 0,
        CommonUtils.getAppVersion(),
        CommonUtils.getDeviceInfo(),
        CommonUtils.getServiceCountry()
    )

    override fun reportPushResult(pushId: Long, channelTypeId: Int, reportType: Int): Observable<PushResponse>? =
        api().reportPushResult(PushResultData(userId(), channelTypeId, pushId, reportType))

    override fun reportPushToken(token: String, channelTypeId: Int, deviceDescriptor: String): Observable<PushResponse>? =
        api().reportPushToken(PushTokenData(userId(), channelTypeId, token, deviceDescriptor))

    interface PushReportApi {
        @POST("/push/reportResult")
        fun reportPushResult(@Body body: PushResultData): Observable<PushResponse>

        @POST("/push/reportToken")
        fun reportPushToken(@Body body: PushTokenData): Observable<PushResponse>
    }
}
