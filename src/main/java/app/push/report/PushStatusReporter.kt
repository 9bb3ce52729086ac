/*
 * Sends push message status (shown or clicked) to the ReportService obtained from Axis.
 * PushMessage goes through reportPushClick and reportPushShow, which pick a status code and pass
 * it to reportPushResult; ScreenPushMsg has its own methods that call the service directly. Each
 * method drops messages whose pushId is not positive, and returns without logging if no
 * ReportService is registered. The returned Rx stream is subscribed on the io scheduler, and its
 * result or error is only logged. Codes used here: 2 for a click, 1 for a show when notifications
 * are disabled, 3 for a show when they are enabled.
 */
package app.push.report

import android.annotation.SuppressLint
import androidx.core.app.NotificationManagerCompat
import com.dalvovio.push.ChannelIds
import com.dalvovio.push.api.ReportService
import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg
import io.reactivex.rxjava3.schedulers.Schedulers
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * 推送状态上报
 */
object PushStatusReporter {
    /**
     * An explicit positive channelId wins; otherwise channelType is looked up in
     * ChannelIds.channelIdMap. For example, channelId 0 with an unmapped type gives -1.
     */
    fun getReportType(pushMessage: PushMessage): Int {
        if (pushMessage.channelId > 0) {
            return pushMessage.channelId
        }
        return ChannelIds.channelIdMap[pushMessage.channelType] ?: -1
    }

    @SuppressLint("CheckResult")
    fun reportPushClick(pushMessage: PushMessage) {
        // reportPushResult repeats this check; a click always reports status 2.
        if (pushMessage.pushId <= 0) {
            KLog.w("reportPushStatus", "reportPushStatus 非法消息id %d", pushMessage.msgId)
            return
        }
        reportPushResult(pushMessage, 2)
    }

    @SuppressLint("CheckResult")
    fun reportPushShow(pushMessage: PushMessage) {
        if (pushMessage.pushId <= 0) {
            KLog.w("reportPushStatus", "reportPushStatus 非法消息id %d", pushMessage.pushId)
            return
        }

        // The default of 1 means system notifications are off for the app; it becomes 3 only when
        // areNotificationsEnabled returns true.
        var reportType = 1

        val notificationManagerCompat = NotificationManagerCompat.from(RuntimeInfo.sAppContext)
        // android原生api调用是否有通知权限
        if (notificationManagerCompat.areNotificationsEnabled()) {
            reportType = 3
        }
        reportPushResult(pushMessage, reportType)
    }

    @SuppressLint("CheckResult")
    fun reportPushResult(pushMessage: PushMessage, reportType: Int) {
        if (pushMessage.pushId <= 0) {
            KLog.w("reportPushStatus", "reportPushStatus 非法消息id %d", pushMessage.pushId)
            return
        }
        val reportService = Axis.getService(ReportService::class.java) ?: return

        // The service call may return null, so the chain uses safe calls; the Disposable from
        // subscribe is discarded, hence the CheckResult suppression.
        reportService.reportPushResult(pushMessage.pushId, getReportType(pushMessage), reportType)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.io())
            ?.subscribe({
                // Both callbacks run on an io thread and only log.
                KLog.i("reportPushStatus", "reportPushMsgToVFly 上报推送消息状态 id=" + pushMessage.pushId + " reportType=" + reportType + " result=" + it)
            }) {
                KLog.e("reportPushStatus", "reportPushMsgToVFly 上报推送消息状态失败:$it")
            }
    }

    @SuppressLint("CheckResult")
    fun reportScreenPushClick(msg: ScreenPushMsg?) {
        // A null msg counts as pushId 0 and is rejected here, so later uses of msg are non-null in
        // practice.
        if ((msg?.pushId ?: 0L) <= 0) {
            KLog.w("reportPushStatus", "reportPushStatus 非法消息id %d", msg?.pushId ?: 0L)
            return
        }
        val reportService = Axis.getService(ReportService::class.java) ?: return
        // Unlike getReportType, only the channelType lookup is used; a missing or unmapped
        // channelType reports -1.
        reportService.reportPushResult(msg?.pushId ?: 0L, ChannelIds.channelIdMap[msg?.channelType] ?: -1, 2)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.io())
            ?.subscribe({
                KLog.i("reportPushStatus", "reportScreenPushClickToVFly 上报推送消息状态 id=" + msg?.pushId + " reportType=2 result=" + it)
            }) {
                KLog.e("reportPushStatus", "上报推送消息状态失败")
            }
    }

    @SuppressLint("CheckResult")
    fun reportScreenPushShow(msg: ScreenPushMsg?) {
        if ((msg?.pushId ?: 0L) <= 0) {
            KLog.w("reportPushStatus", "reportPushStatus 非法消息id %d", msg?.pushId ?: 0L)
            return
        }
        val reportService = Axis.getService(ReportService::class.java) ?: return
        // A screen push show always reports 3, without checking notification permission.
        reportService.reportPushResult(msg?.pushId ?: 0L, ChannelIds.channelIdMap[msg?.channelType] ?: -1, 3)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.io())
            ?.subscribe({
                KLog.i("reportPushStatus", "reportScreenPushShowToVFly 上报推送消息状态 id=" + msg?.pushId + " reportType=3 result=" + it)
            }) {
                KLog.e("reportPushStatus", "qmt 上报推送消息状态失败")
            }
    }
}
