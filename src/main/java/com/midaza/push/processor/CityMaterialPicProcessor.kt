package com.midaza.push.processor

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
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
import pushhost.PushAppHost
import app.push2.CityProvider
import app.push2.PushNotifier
import app.push2.PushReporter
import tracker.ActivityTracker
import threading.ThreadHelper
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

class CityMaterialPicProcessor : PushMsgProcessorAdapter() {
    private val logTag = "MaterialPicStyle"

    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        token: String?,
        context: Context?,
        tempBundle: Map<String, String>?
    ) {
        msgBody?.let { msgBody ->
            val msgBodyStr = String(msgBody)
            KLog.i(logTag, "override fun onPushMessageReceived, msgBody = $msgBodyStr")
            var jsonObj: JsonObject? = null
            try {
                jsonObj = JsonParser().parse(msgBodyStr).asJsonObject
            } catch (e: Exception) {
            }
            jsonObj?.let { json ->
                val materialPic = json.get("material_pic")?.asString
                val customTitle = json.get("custom_title")?.asString
                val customDesc = json.get("custom_desc")?.asString
                val pushMessage = PushMessage.fromJson(msgBodyStr)
                    .setMsgId(msgId)
                    .setChannel(token)
                    .build()
                pushMessage?.let {
                    PushReporter.reportDelivery(it)
                    val action = pushMessage.action
                    if (action != null) {
                        if (PushAppHost.instance.getContext() != null
                            && NotificationManagerCompat.from(PushAppHost.instance.getContext()!!)
                                .areNotificationsEnabled()
                        ) {
                            PushReporter.reportEfoxShow(it)
                        }
                        dealMaterialPicMessage(pushMessage, customTitle, customDesc, materialPic)
                    }
                }
            }
        }
    }

    override fun onNotificationClicked(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        notificationId: Int
    ) {
        ActivityTracker.getInstance().onEvent("OnNotificationClicked", "MaterialPicStyle")
    }

    override fun handleIntent(intent: Intent): Boolean {
        val bundle = intent.extras
        val map = mutableMapOf<String, String>()
        bundle?.let {
            for (key in it.keySet()) {
                val data = it.getBundleString(key)
                if (data != null) {
                    map[key] = data
                }
            }
            map["from"] = "1"
            val pushMessage = PushMessage.fromMap(map).build()
            val pushActionUrl = pushMessage.action
            if (!TextUtils.isEmpty(pushActionUrl)) {
                KLog.i(
                    "whs",
                    "onClickNotification channel=%s action=%s",
                    "fcm",
                    pushActionUrl
                )
                PushReporter.reportArrival(pushMessage)
                PushAppHost.instance.getActionHandler()?.handleAction(
                    PushNotifier.appendPushActionTag(
                        pushActionUrl
                    )
                )
                return true
            } else {
                KLog.w("whs", "onClickNotification title=%s 跳转地址为空", "fcm")
            }
        }
        return false
    }

    private fun Bundle.getBundleString(key: String): String? {
        val data = this.get(key) ?: return null
        return if (data is String) {
            data
        } else {
            data.toString()
        }
    }

    /**
     * 处理素材图推送信息。
     */
    private fun dealMaterialPicMessage(
        pushMessage: PushMessage,
        customTitle: String?,
        customDesc: String?,
        materialPic: String?
    ) {
        KLog.i(logTag, "dealMaterialPicMsg , currentThread name:${Thread.currentThread().name}")
        val title: String?
        val desc: String?

        val cityName = CityProvider.getCityName()

        // "$$" in the custom text is replaced by the city name
        if (!customTitle.isNullOrEmpty() && customTitle.contains("\$\$") && !TextUtils.isEmpty(
                cityName
            )
        ) {
            title = customTitle.replace("\$\$", cityName ?: "", true)
        } else {
            title = pushMessage.title
        }
        if (!customDesc.isNullOrEmpty() && customDesc.contains("\$\$") && !TextUtils.isEmpty(
                cityName
            )
        ) {
            desc = customDesc.replace("\$\$", cityName ?: "", true)
        } else {
            desc = pushMessage.desc
        }
        val context = RuntimeInfo.getSAppContext()
        val iconSizes = PushManager.getIconSizes()
        val builder: NotificationCompat.Builder = PushNotifier.buildNotification(
            context,
            pushMessage,
            DefaultNotificationClickActivity::class.java, // use default activity
            iconSizes.first,
            iconSizes.second
        )
        val contentView = RemoteViews(
            context.packageName,
            R.layout.multi_style_push_message_small_pic
        )
        contentView.setTextViewText(R.id.title_tv, title)
        if (!TextUtils.isEmpty(desc)) {
            contentView.setTextViewText(R.id.desc_tv, desc)
        }
        ThreadHelper.runAsync {
            val materialPicPath = pickPicPath(materialPic)
            val bitmap = PushNotifier.loadBitmap(
                materialPicPath,
                84,
                64
            )
            ThreadHelper.runOnUi {
                bitmap?.run {
                    contentView.setImageViewBitmap(R.id.pic_iv, this)
                } ?: let {
                    contentView.setImageViewResource(
                        R.id.pic_iv,
                        R.drawable.default_multi_style_push_bg
                    )
                }
                builder.setCustomContentView(contentView)
                showNotification(pushMessage, builder)
            }
        }

    }

    private fun pickPicPath(defaultPicUrl: String?): String? {
        var filePath =
            PushAppHost.instance.getFileProvider()?.getFiles()?.randomOrNull()?.absolutePath
        filePath = if (!TextUtils.isEmpty(filePath)) {
            filePath
        } else {
            defaultPicUrl
        }
        return filePath
    }

    @SuppressLint("WrongConstant")
    private fun showNotification(
        pushMessage: PushMessage,
        builder: NotificationCompat.Builder
    ) {
        val nm: NotificationManagerCompat =
            NotificationManagerCompat.from(RuntimeInfo.getSAppContext())
        pushMessage.getNotificationId().let {
            if (pushMessage.groupFlag == -1) {
                builder.setGroup(pushMessage.groupId.toString())
            }
            nm.notify(it, builder.build())
        }
    }
}
