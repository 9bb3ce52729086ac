package com.midaza.push.processor

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import com.midaza.push.DefaultNotificationClickActivity
import com.midaza.push.PushManager
import com.midaza.push.R

import threading.ThreadHelper
import pushhost.PushAppHost
import app.push2.CityProvider
import app.push2.PushNotifier
import app.push2.PushReporter
import tracker.ActivityTracker
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

class MaterialProfileStyleProcessor : PushMsgProcessorAdapter() {

    val styleName = "MaterialProfileStyle"

    companion object {
        private fun loadImageAndNotify(picUrl: String?, remoteViews: RemoteViews, builder: NotificationCompat.Builder, processor: MaterialProfileStyleProcessor, message: PushMessage) {
            val bitmap = PushNotifier.loadBitmap(picUrl, 84, 64)
            ThreadHelper.runOnUi {
                applyImageAndSend(bitmap, remoteViews, builder, processor, message)
            }
        }

        private fun applyImageAndSend(bitmap: Bitmap?, remoteViews: RemoteViews, builder: NotificationCompat.Builder, processor: MaterialProfileStyleProcessor, message: PushMessage) {
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(R.id.pic_iv, bitmap)
            } else {
                remoteViews.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
            }
            builder.setCustomContentView(remoteViews)
            processor.sendNotification(message, builder)
        }
    }

    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        extendInfo: MutableMap<String, String>?
    ) {
        msgBody?.let {
            val jsonMsg = String(it)
            KLog.i(styleName, "onPushMessageReceived msgBody = $jsonMsg")

            var json: JsonObject? = null
            try {
                json = JsonParser().parse(jsonMsg).asJsonObject
            } catch (e: Exception) {
            }
            if (json == null) return@let

            var picUrl: String? = null
            var customTitle: String? = null
            var customDesc: String? = null
            json?.let {
                picUrl = it.get("pic_url")?.asString
                customTitle = it.get("custom_title")?.asString
                customDesc = it.get("custom_desc")?.asString
            }

            val yyMsg = PushMessage.fromJson(jsonMsg)
                .setMsgId(msgId)
                .setChannel(channelType)
                .build()

            yyMsg?.let {
                PushReporter.reportDelivery(it)
                it.action?.let { action ->
                    if (NotificationManagerCompat.from(RuntimeInfo.getSAppContext()).areNotificationsEnabled()) {
                        PushReporter.reportEfoxShow(it)
                    }
                    buildCustomNotification(it, customTitle, customDesc, picUrl)
                }
            }
        }
    }

    override fun onNotificationClicked(msgId: Long, msgBody: ByteArray?, channelType: String?, context: Context?, notificationId: Int) {
        ActivityTracker.getInstance().onEvent("OnNotificationClicked", styleName)
    }

    override fun handleIntent(intent: Intent): Boolean {
        val bundle = intent.extras
        if (bundle != null) {
            val map: MutableMap<String, String> = HashMap()
            for (key in bundle.keySet()) {
                val value = bundleValueAsString(bundle, key)
                if (value != null) {
                    map[key] = value
                }
            }
            map["from"] = "1"
            val message = PushMessage.fromMap(map).build()
            val action  = message.action
            if (!TextUtils.isEmpty(action)) {
                KLog.i("whs","onClickNotification channel=%s action=%s","fcm",action)
                PushReporter.reportArrival(message)
                val actionHandler = PushAppHost.getActionHandler()
                actionHandler?.handleAction(PushNotifier.appendPushActionTag(action))
                return true
            } else
                KLog.w("whs","onClickNotification title=%s 跳转地址为空","fcm")
        }
        return false
    }

    fun buildCustomNotification(
        message: PushMessage,
        customTitle: String?,
        customDesc: String?,
        picUrl: String?
    ) {
        val city = CityProvider.getCityName()
        var title = message.title
        var desc = message.desc
        // "$$" in the custom texts is a placeholder for the city name
        if (customTitle != null && customTitle.contains("\$\$") && !TextUtils.isEmpty(city)) {
            title = customTitle.replace("\$\$", city!!, true)
        }
        if (customDesc != null && customDesc.contains("\$\$") && !TextUtils.isEmpty(city)) {
            desc = customDesc.replace("\$\$", city!!, true)
        }
        val context = RuntimeInfo.getSAppContext()
        val icons = PushManager.getIconSizes()
        val builder = PushNotifier.buildNotification(context, message, DefaultNotificationClickActivity::class.java, icons.first, icons.second)
        val remoteViews = RemoteViews(context.packageName, R.layout.multi_style_push_message_small_pic)
        remoteViews.setTextViewText(R.id.title_tv, title)
        if (!TextUtils.isEmpty(desc)) {
            remoteViews.setTextViewText(R.id.desc_tv, desc)
        }
        ThreadHelper.runAsync { loadImageAndNotify(picUrl, remoteViews, builder, this, message) }
    }


    fun bundleValueAsString(bundle: Bundle, key: String): String? {
        val v = bundle[key] ?: return null
        val s = v as? String
        return s ?: v.toString()
    }
    fun sendNotification(message: PushMessage, builder: NotificationCompat.Builder) {
        val manager = NotificationManagerCompat.from(RuntimeInfo.getSAppContext())
        val notifyId = message.getNotificationId()
        if (message.groupFlag == -1) {
            builder.setGroup(message.pushId.toString())
        }
        KLog.d("Notification", "profile sendNotify notifyId=$notifyId")
        manager.notify(notifyId, builder.build())
    }
}
