/*
 * Acts as a pass-through entry screen: onCreate stores any pending action in its intent, reports
 * daily activity, starts a background location lookup, opens FlutterBizActivity and finishes.
 * getLocation asks PushConfigService for a location off the main thread and hands the city name,
 * or else the country name, to PushService. The companion launch sends an action either through a
 * fresh MainActivity or straight to the activity FlutterActivityHolder holds.
 */
package com.prirara.vstyle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.android.unitmdf.UnityPlayerNative
import com.dalvovio.push.api.PushConfigService
import com.dalvovio.push.api.bean.LocationRsp
import com.prirara.vstyle.flutter.FlutterBizActivity
import com.prirara.vstyle.flutter.channel.NetConfigChannel
import com.melvirex.vfly.PushService
import com.fenlatra.net.Rsp

import hm.mod.update.up

import holder.FlutterActivityHolder

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import app.push.report.DauDateUtils

import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class MainActivity : AppCompatActivity() {


    /**
     * Runs on GlobalScope, so the request keeps going after this activity finishes in onCreate.
     */
    fun getLocation() {
        GlobalScope.launch {
            var result: Rsp<LocationRsp>? = null
            try {
                result = withContext(Dispatchers.IO) {
                    // Any failure, including a null caught by the !! chain, becomes a Rsp with
                    // code -925, so it reaches the error branch below instead of throwing.
                    try {
                        Axis.getService(PushConfigService::class.java)!!
                            .init("https://" + NetConfigChannel.getDomainNameList())!!
                            .getLocation()!!
                    } catch (e: Throwable) {
                        KLog.e("NetViewModel", "request error", e)
                        Rsp<LocationRsp>(-925, e.toString())
                    }
                }
            } catch (e: Exception) {
                KLog.i("MainActivity", " getLocation error, e: $e")
            }
            // Only code 0 counts as success; a null result or any other code, such as -925, is
            // just logged.
            if (result != null && result.code == 0) {
                val data = result.data
                if (data != null) {
                    // Fall back to the country when no city is given
                    var location = data.cityName
                    if (TextUtils.isEmpty(location)) {
                        location = data.countryName
                    }
                    // TextUtils.isEmpty is true for null as well, so nothing is sent when both
                    // names are missing.
                    if (TextUtils.isEmpty(location).not()) {
                        Axis.getService(PushService::class.java)?.setLocation(location)
                    }
                }

                KLog.i("MainActivity", " getLocation success, result: $result")
            } else {
                KLog.i("MainActivity", " getLocation error, result: $result")
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        up.process(this)

        super.onCreate(savedInstanceState)
        window.decorView.background = null
        setContentView(R.layout.activity_main)
        // Defaults to false when PushService isn't registered or the parse returns null.
        val fromPushNotification =
            Axis.getService(PushService::class.java)?.parseYYPushNotification(intent) ?: false
        // Copies the pending action into the intent before DauDateUtils.reportDauDelayed receives
        // it.
        intent.putExtra("action", FlutterBizActivity.getPendingActionData())
        DauDateUtils.reportDauDelayed(intent)
        KLog.e("FlutterFactory", "getFlutterBizActivity: action ${FlutterBizActivity.getPendingActionData()}  fromPushNotification： $fromPushNotification ")
        getLocation()
        startActivity(FlutterBizActivity.buildIntent(this, "main"))
        this.finish()
        UnityPlayerNative.Init(this)
    }

    companion object {

        fun launch(context: Context, action: String) {
            KLog.e(
                "FlutterFactory",
                "getFlutterBizActivity: ${FlutterActivityHolder.activity == null}  action = $action"
            )
            // With no held Flutter activity, the action is stored as pending and MainActivity is
            // started so its onCreate can read it; otherwise it is posted to the existing
            // activity.
            if (FlutterActivityHolder.activity == null) {
                val intent = Intent(context, MainActivity::class.java)
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context.
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                FlutterBizActivity.setPendingAction(action)
                context.startActivity(intent)
                // Swaps in the no-animation transition only when the caller is an activity.
                if (context is Activity) {
                    context.overridePendingTransition(
                        R.anim.no_animation,
                        R.anim.exit_no_animation
                    )
                }
            } else {
                FlutterActivityHolder.activity?.postActionData(action)
            }
        }
    }
}
