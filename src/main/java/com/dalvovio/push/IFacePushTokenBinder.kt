/*
 * Reports the push token to a backend report service. put stores the latest channel type and
 * token, then posts message 0 to a main-thread handler, which starts the report. The report runs
 * in a coroutine. It skips sending while the saved success record still matches; otherwise it
 * calls the service on the IO scheduler. Success saves the token and time in shared preferences.
 * Failure re-posts the handler message, so a retry uses whatever channel and token put last
 * stored.
 */
package com.dalvovio.push

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.push.KeyValueStore
import app.push2.CityProvider
import app.util.CommonUtils
import com.dralavo.commonutil.util.SharedPrefUtils
import com.dalvovio.push.api.ReportService
import com.dalvovio.push.api.bean.PushResponse
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

// 用于上报token处理
class IFacePushTokenBinder : KeyValueStore {
    // 推送通道类型
    var channelType: String? = null

    // 推送通道的 token
    var token: String? = null

    // 连续上报失败后的重试次数
    var retryCount = 0

    /**
     * The handler is bound to the main looper, so message handling and the field reads happen on
     * the main thread. Only what 0 starts a report, and nothing is sent until put has set a
     * channel type.
     */
    @SuppressLint("HandlerLeak")
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                channelType?.let { channelType ->
                    reportTokenToService(channelType, token)
                }
            }
        }
    }

    override fun put(channelType: String, token: String?) {
        this.channelType = channelType
        this.token = token
        // Several quick puts each queue a report, but each handler pass reads the fields when it
        // runs, so every one uses the most recent values.
        handler.sendEmptyMessage(0)
    }

    /**
     * 上报token接口
     */
    private fun reportTokenToService(channelType: String, token: String?) {
        // A null token ends the report with no retry and no stored state.
        token ?: return
        // The check and the service call run in a global coroutine, off the main thread and not
        // tied to any lifecycle.
        GlobalScope.launch {
            // 获取上次上报成功的token 和上报成功的时间参数
            val reportTokenSuccessToken = SharedPrefUtils.getString("reportTokenSuccessToken", "")
            val reportTokenSuccessTime = SharedPrefUtils.getLong("reportTokenSuccessTime", 0L)
            // Skipped only when the same token was reported, the flag is still set and the last
            // success is under 172800000 ms (48 h) old; any failure clears the flag, so the next
            // attempt always sends.
            if (reportTokenSuccessToken == token && CityProvider.isTokenReported()
                && (System.currentTimeMillis() - reportTokenSuccessTime) < 172800000L
            ) {
                KLog.i(
                    "AppPushTokenBinder",
                    "reportTokenToService -> pushBind same request, don't work channel=$channelType, channelTypeId: ${ChannelIds.channelIdMap.get(channelType)?:-1} token=$token   hidoId: ${CommonUtils.getDeviceInfo()}"
                )
            } else {
                // The channel type is mapped through ChannelIds, for example HUAWEI to 5. A type
                // missing from the map, including another spelling such as VIVO, is sent as -1. If
                // ReportService is not registered, nothing is sent and no retry is scheduled.
                Axis.getService(ReportService::class.java)?.reportPushToken(token,
                    ChannelIds.channelIdMap.get(channelType)?:-1, CommonUtils.getDeviceDescriptor())
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.io())
                    ?.subscribe(
                        { onReportSuccess(channelType, token, it) },
                        { onReportFailure(channelType, token, this@IFacePushTokenBinder, it) }
                    )
            }
        }
    }

    companion object {

        private fun onReportSuccess(
            channelType: String,
            token: String,
            pushResponse: PushResponse?,
        ) {
            // A null response returns before anything is saved. Any non-null response, whatever
            // its code, is recorded as a success.
            pushResponse ?: return
            KLog.i(
                "AppPushTokenBinder",
                "reportTokenToService -> 上报 token 成功 code: ${pushResponse.code}" +
                    "  msg:  ${pushResponse.msg} channel=$channelType, channelTypeId: ${ChannelIds.channelIdMap.get(channelType)?:-1} token=$token   hidoId: ${CommonUtils.getDeviceInfo()}"
            )
            //保存上报成功token 与 上报token时间
            SharedPrefUtils.putString("reportTokenSuccessToken", token)
            SharedPrefUtils.putLong("reportTokenSuccessTime", System.currentTimeMillis())
            // 存储上报状态
            CityProvider.setTokenReported(true)
        }

        /**
         * This lives in the companion, so the binder is passed in to reach its retryCount and
         * handler.
         */
        private fun onReportFailure(
            channelType: String,
            token: String,
            it: IFacePushTokenBinder,
            throwable: Throwable,
        ) {
            KLog.i(
                "AppPushTokenBinder",
                "reportTokenToService -> 上报 token 失败 channel=$channelType, channelTypeId: ${ChannelIds.channelIdMap.get(channelType)?:-1} token=$token   hidoId: ${CommonUtils.getDeviceInfo()}"
            )
            CityProvider.clearReportedChannel(channelType)
            // 如果失败了，取消 token 是否上报成功的状态
            CityProvider.setTokenReported(false)
            // Retry trace: a first failure moves retryCount from 0 to 1 and retries at once. A
            // second failure moves it from 1 to 2 and retries at once. A third failure resets it
            // to 0 and waits 600000 ms (10 min), so attempts come in bursts of three.
            if (it.retryCount < 2) {
                it.retryCount++
                it.handler.sendEmptyMessage(0)
            } else {
                it.retryCount = 0
                it.handler.sendEmptyMessageDelayed(0, 10 * 60 * 1000)
            }
        }
    }
}
