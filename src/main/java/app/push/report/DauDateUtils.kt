/*
 * Reports a push DAU (daily active user) event only when today's date is not already stored,
 * keeping the last reported date as a yyyyMMdd string in shared preferences. reportDau checks
 * isToday, sends the event through reportPushEvent, and only then calls saveToday to record
 * today's date. reportDauDelayed runs the same steps after a 2-second delay through ThreadHelper.
 * The event carries the intent's "action" extra and whether PushService treats that action as
 * having a push tag.
 */
package app.push.report

import android.content.Intent
import com.dralavo.commonutil.util.SharedPrefUtils
import com.dalvovio.push.R
import com.melvirex.vfly.PushService
import threading.ThreadHelper
import tracker.ActivityTracker
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DauDateUtils {

    // 上次上报日期(yyyyMMdd)是否为今天
    fun isToday(): Boolean {
        // Formatted in the device's default time zone, then compared by plain string equality with
        // what saveToday writes, so both methods must keep the same pattern.
        val date = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val preDate = SharedPrefUtils.getString(R.string.pre_key_report_push_dau_date)
        return date == preDate
    }

    fun reportDauDelayed(intent: Intent?) {
        ThreadHelper.runDelayed({
            reportDau(intent)
        }, 2000L)
    }

    fun reportDau(intent: Intent?) {
        val isToday = isToday()
        // With no stored date, or a date from an earlier day, the strings differ and the report
        // goes ahead.
        if (isToday) {
            KLog.i("DauDateUtils", "同一天:$isToday")
            return
        }
        // The date is saved after onEvent is called, whatever the tracker does with the event,
        // because no result is checked.
        reportPushEvent(intent)
        saveToday()
    }

    // 上报Push DAU事件
    fun reportPushEvent(intent: Intent?) {
        val action = intent?.getStringExtra("action")
        var hasPushTag = false
        if (action != null) {
            // If no PushService is registered in Axis, hasPushTag stays false.
            hasPushTag = Axis.getService(PushService::class.java)?.actionHasPushTag(action) ?: false
        }
        KLog.i("DauDateUtils", "action = $action，hasPushTag:$hasPushTag")
        val map = hashMapOf<String,String>()
        map["action"] = action ?: ""
        map["hasPushTag"] = if (hasPushTag) "Yes" else "No"
        // Actions longer than 100 characters are split, e.g. 130 characters become 100 in "action"
        // and 30 in "action2"; a null action is sent as an empty string.
        if (action != null && action.length > 100) {
            map["action"] = action.subSequence(0, 100).toString()
            map["action2"] = action.subSequence(100, action.length).toString()
        }
        KLog.i("DauDateUtils", "onEvent.$map")
        ActivityTracker.getInstance().onEvent("ReportPushDAUEvent", "", map)
    }

    fun saveToday() {
        val date = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        SharedPrefUtils.putString(R.string.pre_key_report_push_dau_date, date)
    }
}
