/*
 * Turns push messages into system notifications. showMultiStyleNotification picks a custom
 * RemoteViews layout by style number, while sendDefaultNotification uses the standard title and
 * text. Both paths build through buildNotification, which points the click intent at
 * DefaultNotificationClickActivity with the message as extras and sets priority, channel and the
 * ongoing flag from the message. Both then post under the message's notification id, grouped by
 * pushId when groupFlag is -1. Pictures come from loadBitmap, which returns the bitmap directly
 * under a 10 second limit, and a bundled drawable replaces any that fail. The only shared state is
 * the channel id cached after the first ensurePushChannel call on Android O and above.
 */
package app.push2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.JsonObject
import com.dralavo.commonutil.util.ScreenUtils
import com.melvirex.vfly.bean.PushMessage
import com.midaza.push.DefaultNotificationClickActivity
import com.midaza.push.PushManager
import com.midaza.push.R
import imageloader.ImageLoader
import pushhost.PushAppHost
import java.io.File
import java.util.concurrent.TimeUnit
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

object PushNotifier {
    /**
     * Set once the push_message channel has been created, so later calls on Android O and above
     * skip building and registering it again. It lives only as long as the process.
     */
    private var cachedChannelId: String? = null

    /**
     * 判断是否是推送
     *
     * @param action 原生启动Activity的action
     *
     * @return 是否是推送
     */
    fun isPushAction(action: String): Boolean {
        // Reads action_tag from the query string, the parameter appendPushActionTag adds. An
        // action without that parameter, or with any other value, yields false.
        val uri = Uri.parse(action)
        val tag = uri.getQueryParameter("action_tag")
        KLog.d("whs", "action tag = $tag")
        return "push" == tag
    }

    /**
     * 构建NotificationCompat.Builder
     *
     * @param iconId        推送状态栏样式
     * @param bigIconId     推送状态栏大样式
     * @param pushMessage 推送消息
     * @param destCls       点击跳转activity
     * @return 状态栏样式引导对象
     */
    fun buildNotification(
        context: Context,
        pushMessage: PushMessage,
        destCls: Class<out DefaultNotificationClickActivity?>,
        iconId: Int,
        bigIconId: Int
    ): NotificationCompat.Builder {
        val intent = Intent(context, destCls)
        // The message's bundle becomes the activity's extras, so the click handler sees every
        // field that toBundle writes.
        intent.putExtras(pushMessage.toBundle())
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of destCls on top receives the new
        // intent instead of a fresh copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // importance 1 maps to IMPORTANCE_DEFAULT, and any other value, including 0, maps to
        // IMPORTANCE_MIN. The result is passed along for the click handler.
        intent.putExtra(
            "importance",
            if (pushMessage.importance == 1) NotificationManager.IMPORTANCE_DEFAULT else NotificationManager.IMPORTANCE_MIN
        )
        // The request code from getNotifyId keeps the pending intents of different messages apart.
        // Messages without a positive pushId all share the fallback code, and FLAG_UPDATE_CURRENT
        // then overwrites the extras of the earlier one.
        val pendingIntent = PendingIntent.getActivity(
            context, getNotifyId(pushMessage),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // importance 1 gives PRIORITY_MAX and anything else PRIORITY_HIGH. This sets ordering
        // below Android O, where channels do not exist.
        val priority =
            if (pushMessage.importance == 1) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_HIGH
        val channelId =
            if (pushMessage.importance == 1) context.getString(R.string.max_notification_channel_id) else context.getString(
                R.string.default_notification_channel_id
            )

        // ensurePushChannel runs here so the push_message channel exists. setChannelId below
        // replaces that id, so the notification is posted on the resource channel chosen above.
        return NotificationCompat.Builder(context, ensurePushChannel(context))
            .setSmallIcon(iconId)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, bigIconId))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(priority)
            .setOngoing(isOngoing(pushMessage))
            .setChannelId(channelId)
    }

    /**
     * 显示 多样式推送
     *
     * @see DefaultNotificationClickActivity 点击通知 跳转到这个activity
     */
    fun showMultiStyleNotification(pushMessage: PushMessage?): Boolean {
        // A null message or an empty title returns false without posting anything.
        if (pushMessage != null && !TextUtils.isEmpty(pushMessage.title)) {
            try {
                val showStyle = pushMessage.style
                // Style 1 is a small picture, 2 a small picture with a button, and 3 a small plus
                // an expanded big picture; any other value returns false. For example, style 2
                // with smallPic set posts the button layout and returns true.
                return when (showStyle) {
                    1 -> showSmallPicStyle(pushMessage)
                    2 -> showSmallPicButtonStyle(
                        pushMessage
                    )

                    3 -> showTwoPicStyle(pushMessage)
                    else -> false
                }
            } catch (e: Exception) {
                KLog.e("whs", "处理多样式推送消息异常")
                return false
            }
        }
        return false
    }

    /**
     * 显示小图样式
     *
     */
    fun showSmallPicStyle(pushMessage: PushMessage): Boolean {
        val context = RuntimeInfo.getSAppContext()
        val iconSizes = PushManager.getIconSizes()
        val builder = buildNotification(
            context, pushMessage, DefaultNotificationClickActivity::class.java,
            iconSizes.first!!, iconSizes.second!!
        )
        val remoteViews =
            RemoteViews(
                context.packageName, R.layout.multi_style_push_message_small_pic
            )
        remoteViews.setTextViewText(R.id.title_tv, pushMessage.title)
        //描述
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            remoteViews.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }
        //加载图片
        if (pushMessage.multiStyle != null && TextUtils.isEmpty(pushMessage.multiStyle?.smallPic)) {
            // Only an explicit multiStyle with an empty smallPic aborts here without posting.
            return false
        }
        // With a null multiStyle the url is null, so loadBitmap returns null and the default
        // drawable is shown. The values 84 by 64 are dp, converted to pixels inside loadBitmap.
        val pcImg = loadBitmap(pushMessage.multiStyle?.smallPic, 84, 64)
        if (pcImg != null) {
            remoteViews.setImageViewBitmap(R.id.pic_iv, pcImg)
        } else {
            remoteViews.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
        }

        //设置 合成的自定义通知提醒对象
        builder.setCustomContentView(remoteViews)
        //发送通知提醒
        postNotification(pushMessage, builder)
        return true
    }

    /**
     * 显示小图带按钮样式
     *
     */
    fun showSmallPicButtonStyle(pushMessage: PushMessage): Boolean {
        val context = RuntimeInfo.getSAppContext()
        val iconSizes = PushManager.getIconSizes()
        val builder = buildNotification(
            context, pushMessage, DefaultNotificationClickActivity::class.java,
            iconSizes.first!!, iconSizes.second!!
        )
        val remoteViews =
            RemoteViews(
                context.packageName, R.layout.multi_style_push_message_small_pic_btn
            )
        remoteViews.setTextViewText(R.id.title_tv, pushMessage.title)
        //描述
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            remoteViews.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }
        //加载图片
        if (pushMessage.multiStyle != null && TextUtils.isEmpty(pushMessage.multiStyle?.smallPic)) {
            // Same rule as the plain small picture style: an explicit multiStyle without smallPic
            // posts nothing.
            return false
        }

        val pcImg = loadBitmap(pushMessage.multiStyle?.smallPic, 84, 64)
        if (pcImg != null) {
            remoteViews.setImageViewBitmap(R.id.pic_iv, pcImg)
        } else {
            remoteViews.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
        }
        //button
        if (pushMessage.multiStyle != null && !TextUtils.isEmpty(pushMessage.multiStyle?.buttonText)) {
            // Without buttonText, the button keeps whatever text the layout itself supplies.
            remoteViews.setTextViewText(R.id.make_btn, pushMessage.multiStyle?.buttonText)
        }
        //设置 合成的自定义通知提醒对象
        builder.setCustomContentView(remoteViews)
        //发送通知提醒
        postNotification(pushMessage, builder)
        return true
    }

    /**
     * 显示双图样式
     *
     */
    fun showTwoPicStyle(pushMessage: PushMessage): Boolean {
        val context = RuntimeInfo.getSAppContext()
        val iconSizes = PushManager.getIconSizes()
        val builder = buildNotification(
            context, pushMessage, DefaultNotificationClickActivity::class.java,
            iconSizes.first!!, iconSizes.second!!
        )
        val remoteSmallViews =
            RemoteViews(
                context.packageName, R.layout.multi_style_push_message_small_pic
            )
        remoteSmallViews.setTextViewText(R.id.title_tv, pushMessage.title)
        //描述
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            remoteSmallViews.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }
        //加载小图
        var imgUrl = pushMessage.multiStyle?.smallPic
        // The collapsed view prefers smallPic and falls back to bigPic; the expanded view below
        // does the reverse, so one url is enough to fill both.
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = pushMessage.multiStyle?.bigPic
        }
        if (TextUtils.isEmpty(imgUrl)) {
            // Unlike styles 1 and 2, a null multiStyle also ends here, because both urls are then
            // null.
            return false
        }
        val pcImg = loadBitmap(imgUrl, 84, 64)
        if (pcImg != null) {
            remoteSmallViews.setImageViewBitmap(R.id.pic_iv, pcImg)
        } else {
            remoteSmallViews.setImageViewResource(
                R.id.pic_iv,
                R.drawable.default_multi_style_push_bg
            )
        }
        //设置 合成的自定义通知提醒对象
        builder.setCustomContentView(remoteSmallViews)

        //显示大图样式
        val remoteBigViews =
            RemoteViews(
                context.packageName, R.layout.multi_style_push_message_big_pic
            )
        remoteBigViews.setTextViewText(R.id.title_tv, pushMessage.title)
        //pushLogo
        val logoIconResId = PushAppHost.getPushLogoRes()
        // The expanded layout carries the host app's push logo, which the collapsed layout does
        // not set.
        remoteBigViews.setImageViewResource(R.id.pushLogoIv, logoIconResId)

        //描述
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            remoteBigViews.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }
        //加载大图
        imgUrl = pushMessage.multiStyle?.bigPic
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = pushMessage.multiStyle?.smallPic
        }
        if (TextUtils.isEmpty(imgUrl)) {
            return false
        }
        // Width -1 stretches the picture to the full screen width, and the height is 157 dp.
        val bigImg = loadBitmap(imgUrl, -1, 157)
        if (bigImg != null) {
            remoteBigViews.setImageViewBitmap(R.id.big_pic_iv, bigImg)
        } else {
            remoteBigViews.setImageViewResource(
                R.id.big_pic_iv,
                R.drawable.default_multi_style_push_bg
            )
        }

        //设置 合成的自定义通知提醒对象
        builder.setCustomBigContentView(remoteBigViews)

        //发送通知提醒
        postNotification(pushMessage, builder)
        return true
    }

    /**
     * 处理图片下载
     *
     * @param imgPath url或path地址
     * @param width   宽  -1 表示match_parent
     * @param height  高
     */
    fun loadBitmap(imgPath: String?, width: Int, height: Int): Bitmap? {
        // A null or empty path returns null, so callers show the default drawable.
        if (TextUtils.isEmpty(imgPath)) {
            return null
        }
        try {
            // A width of -1 means the full screen width in pixels; every other width, and the
            // height, are dp values converted to pixels.
            val w = if (width == -1) ScreenUtils.getScreenWidth() else ScreenUtils.dip2px(
                width.toFloat()
            )
            val h = ScreenUtils.dip2px(height.toFloat())
            if (imgPath == null) return null
            // Any path starting with http, https included, is treated as a url. Anything else is
            // passed as a local file path normalised through File.
            return if (imgPath.startsWith("http")) {
                // The limit is 10 seconds, expressed as 10000 milliseconds.
                ImageLoader.loadBitmap(imgPath, w, h, TimeUnit.SECONDS.toMillis(10))
            } else {
                ImageLoader.loadBitmap(File(imgPath).path, w, h, TimeUnit.SECONDS.toMillis(10))
            }
        } catch (e: Exception) {
            // Load failures are logged and fall through to null, so the notification still posts
            // with the placeholder drawable.
            e.printStackTrace()
            KLog.e("whs", "loadPictureAsBitmap fail")
        }
        return null
    }

    fun postNotification(pushMessage: PushMessage, builder: NotificationCompat.Builder) {
        val context = RuntimeInfo.getSAppContext()
        val notificationManager = NotificationManagerCompat.from(
            context
        )
        // Posting again under an id that is already shown replaces that notification instead of
        // adding a new one.
        val notifyId = pushMessage.getNotificationId()
        KLog.d("Notification", "sendNotify notifyId=$notifyId")
        // groupFlag -1 bundles notifications that share a pushId; for example, pushId 42 goes into
        // group "42". Other values leave the notification ungrouped.
        if (pushMessage.groupFlag == -1) {
            builder.setGroup(pushMessage.pushId.toString())
        }
        notificationManager.notify(notifyId, builder.build())
    }

    //是否常驻
    fun isOngoing(pushMessage: PushMessage?): Boolean {
        // Only ongoing exactly 1 makes the notification sticky; a null message or any other value
        // gives false.
        return pushMessage != null && pushMessage.ongoing == 1
    }


    fun appendPushActionTag(action: String): String {
        return "$action&action_tag=push"
    }

    /**
     * Android O 开始需要创建一个notification channelId.
     *
     * @param context
     * @return notification channelId
     */
    fun ensurePushChannel(context: Context): String {
        // Below Android O there are no channels and the empty string is returned, which
        // NotificationCompat ignores on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (cachedChannelId != null) {
                return cachedChannelId!!
            }
            val notificationChannel =
                NotificationChannel(
                    "push_message", "PushMessage",
                    NotificationManager.IMPORTANCE_HIGH
                )
            notificationChannel.description = "PushMessage"
            notificationChannel.enableVibration(true)
            val nm = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            // Creating a channel whose id already exists does not add a second one, so a new
            // process repeating this creates no duplicate.
            nm.createNotificationChannel(notificationChannel)
            cachedChannelId = "push_message"
            return "push_message"
        }
        return ""
    }


    /**
     * Missing keys become -1 for the two ids and an empty string for the rest. A present value
     * that Gson cannot convert, such as a JSON null or a non-numeric pushId, throws. For example,
     * {"pushId":7,"title":"Hi"} gives pushId "7", id "-1", title "Hi" and the other four empty.
     */
    fun parsePayloadToMap(payloadJson: JsonObject): HashMap<String, String> {
        val message = HashMap<String, String>()
        message["pushId"] =
            payloadJson["pushId"]?.asLong?.toString() ?: "-1"
        message["id"] =
            payloadJson["id"]?.asLong?.toString() ?: "-1"
        message["action"] =
            payloadJson["action"]?.asString ?: ""
        message["title"] =
            payloadJson["title"]?.asString ?: ""
        message["desc"] =
            payloadJson["desc"]?.asString ?: ""
        message["yypushskiplink"] =
            payloadJson["yypushskiplink"]?.asString ?: ""
        message["channelType"] =
            payloadJson["channelType"]?.asString ?: ""
        return message
    }

    fun getNotifyId(pushMessage: PushMessage?): Int {
        // Only a positive pushId uses the message's own notification id; a null message, or a
        // pushId of zero or below, gets the fixed fallback.
        if (pushMessage != null && pushMessage.pushId > 0) {
            return pushMessage.getNotificationId()
        }
        return 10086
    }


    fun sendDefaultNotification(pushMessage: PushMessage) {
        // A message without a title is logged with its channel and message id and dropped, the
        // same check showMultiStyleNotification makes.
        if (TextUtils.isEmpty(pushMessage.title)) {
            KLog.e("whs",
                "sendDefaultNotification fail: title empty. channel=%s id=%s",
                pushMessage.channelType, pushMessage.msgId
            )
            return
        }

        // Unlike the multi style path, this takes the host's context and asserts it is non-null.
        // No exception is caught here, so failures reach the caller.
        val context = PushAppHost.getContext()

        val builder = buildNotification(
            context!!,
            pushMessage,
            DefaultNotificationClickActivity::class.java,
            PushManager.getIconSizes().first, PushManager.getIconSizes().second
        )
        // Uses the standard title and text template instead of a custom RemoteViews layout, and
        // adds the text line only when desc is not empty.
        builder.setContentTitle(pushMessage.title)
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            builder.setContentText(pushMessage.desc)
        }
        val notificationManager = NotificationManagerCompat.from(
             PushAppHost.getContext()!!
        )
        val notifyId = pushMessage.getNotificationId()
        KLog.d(
            "Notification",
            "sendDefaultNotification notifyId=$notifyId"
        )
        // Grouping and posting repeat postNotification's steps, but with the host context instead
        // of the runtime one.
        if (pushMessage.groupFlag == -1) {
            builder.setGroup(pushMessage.pushId.toString())
        }
        notificationManager.notify(notifyId, builder.build())
    }
}
