/*
 * Connects a Flutter method channel to native image sharing. onAttachedToEngine sets up the
 * runtime and logging, then registers this object as the handler for channelName. The activity
 * lifecycle callbacks keep activityRef pointing at the current Activity or clear it. A "sharePic"
 * call is checked in onMethodCall, routed by platform name in share, and passed to a per-app
 * method that checks the app is installed before calling a helper.
 */
package share

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import app.media.ChooserShareHelper
import app.media.FacebookShareHelper
import app.media.ShareHelper
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppUtils
import com.dralavo.commonutil.util.StringUtils
import com.dralavo.commonutil.util.ToastUtils
import com.dalvovio.share.R
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.lang.ref.WeakReference
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.LogLevel
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo

class SharePlugin() :
    FlutterPlugin,
    ActivityAware,
    MethodCallHandler {

    /// com.dalvovio/share
    val channelName = "com.dalvovio/share"

    /**
     * Set in onAttachedToEngine and cleared in onDetachedFromEngine, so it is null while the
     * plugin is not attached to an engine.
     */
    var channel: MethodChannel? = null

    /**
     * Weak, so the plugin does not keep a destroyed Activity alive. It is replaced on attach and
     * reattach and set to null by both detach callbacks. Methods that use activityRef!!.get() rely
     * on an attach having happened first.
     */
    var activityRef: WeakReference<Activity>? = null

    val context: Context
        get() {
            // Uses the held Activity's base context. When activityRef is null or its Activity has
            // been collected, it falls back to the context that initConfig stored in
            // RuntimeContext.
            val activity = activityRef?.get()
            return activity?.baseContext ?: RuntimeContext.getApplicationContext()
        }

    /**
     * Runs on each engine attach before the channel is created, so the runtime context and log
     * service are ready before any share call arrives.
     */
    fun initConfig(context: Context) {
        Log.e("TAG","initConfig")
        RuntimeContext.setApplicationContext(context)
        System.setProperty("filetransfer.hiido.disabled", "true")
        // A null process name is replaced by an empty string. The main-process flag comes from
        // comparing the package name with the process name.
        RuntimeInfo.appContext(context).packageName(context.packageName)
            .processName(ProcessorUtils.getMyProcessName() ?: "")
            .isDebuggable(true).isMainProcess(
                StringUtils.isEqual(
                    RuntimeInfo.sPackageName,
                    RuntimeInfo.sProcessName
                )
            )
        // The service may be absent. Every later call in the chain is null-safe, so in that case
        // the log setup is skipped without error.
        val logService: ILogService? = Axis.getService(ILogService::class.java)

        // The single log file limit is 1024 * 1024 * 4 = 4,194,304 bytes. The cache limit is 1024
        // * 1024 * 100 = 104,857,600 bytes.
        logService?.config()?.logLevel(LogLevel.LEVEL_VERBOSE)
            ?.singleLogMaxSize((1024 * 1024 * 4).toLong())
            ?.processTag(RuntimeInfo.sProcessName ?: "")
            ?.logCacheMaxSize(1024 * 1024 * 100)?.apply()
    }

    /**
     * Returns true when the app is missing, after showing a toast, and otherwise returns the
     * helper's result. share negates this value, so a missing app reaches Dart as false. The other
     * per-app methods follow the same pattern.
     */
    fun shareToSnapchat(imagePath: String): Boolean {
        if (!AppUtils.isAppInstalled("com.snapchat.android", PackageManager.GET_CONFIGURATIONS)) {
            ToastUtils.show(R.string.str_snapchat_is_not_installed)
            return true
        }
        return ShareHelper.shareToSnapchat(context, imagePath)
    }

    fun shareToWhatsApp(imagePath: String): Boolean {
        Log.e("TAG","onShareWhatsApp $imagePath")
        if (!AppUtils.isAppInstalled("com.whatsapp", PackageManager.GET_CONFIGURATIONS)) {
            ToastUtils.show(R.string.str_whatsapp_is_not_installed)
            return true
        }
        // This helper gets the Activity itself instead of context, so it depends on activityRef
        // having been set.
        return ShareHelper.shareToWhatsApp(activityRef!!.get(), imagePath)
    }

    /**
     * 分享相册图片之 Instagram
     */
    fun shareToInstagram(imagePath: String): Boolean {
        if (!AppUtils.isAppInstalled("com.instagram.android", PackageManager.GET_CONFIGURATIONS)) {
            ToastUtils.show(R.string.str_instagram_is_not_installed)
            return true
        }
        return ShareHelper.shareToInstagram(context, imagePath)
    }

    /**
     * 分享相册图片之 FaceBook
     */
    fun shareToFacebook(imagePath: String): Boolean {
        if (!AppUtils.isAppInstalled("com.facebook.katana", PackageManager.GET_CONFIGURATIONS)) {
            ToastUtils.show(R.string.str_facebook_is_not_installed)
            return true
        }
        // Facebook goes through its own helper with the Activity, not through ShareHelper.
        return FacebookShareHelper.shareImage(activityRef!!.get(), imagePath)
    }

    /**
     * 分享相册图片之 Messenger
     */
    fun shareToMessenger(imagePath: String): Boolean {
        if (!AppUtils.isAppInstalled("com.facebook.orca", PackageManager.GET_CONFIGURATIONS)) {
            ToastUtils.show(R.string.str_messenger_is_not_installed)
            return true
        }
        return ShareHelper.shareToMessenger(context, imagePath)
    }

    /**
     * 支持打开分享栏, 支持分享到多个app
     */
    fun shareToOthers(imagePath: String) {
        // No install check is done here. The whole package list is passed to the chooser helper as
        // it is.
        val packages = arrayListOf<String>()
        packages.add("com.facebook.katana")
        packages.add("com.whatsapp")
        packages.add("com.facebook.orca")
        packages.add("com.ss.android.ugc.trill")
        packages.add("com.zhiliaoapp.musically")
        packages.add("com.instagram.android")

        ChooserShareHelper.share(activityRef!!.get(), imagePath, packages)
    }

    /**
     * Matches the platform string exactly, so "whatsapp" in lower case falls through to false.
     * Example: "Instagram" with the app missing makes shareToInstagram return true, so share
     * returns false. "Other" always returns true.
     */
    fun share(platform: String, imagePath: String): Boolean {
        when (platform) {
            "Snapchat" -> {
                return !shareToSnapchat(imagePath)
            }

            "Whatsapp" -> {
                return !shareToWhatsApp(imagePath)
            }

            "Instagram" -> {
                return !shareToInstagram(imagePath)
            }

            "Facebook" -> {
                return !shareToFacebook(imagePath)
            }

            "Messenger" -> {
                return !shareToMessenger(imagePath)
            }

            "Other" -> {
                shareToOthers(imagePath)
                return true
            }
        }
        return false
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Gives the share methods the Activity they pass to their helpers.
        activityRef = WeakReference(binding.activity)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        Log.e("TAG","onAttachedToEngine")
        initConfig(flutterPluginBinding.applicationContext)
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            channelName,
        )
        channel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromActivity() {
        activityRef = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activityRef = null
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Removes the handler before dropping the channel, so no later call reaches this object.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // 重入 context
        RuntimeContext.setApplicationContext(context.applicationContext)
        // Only "sharePic" is handled. Every other method name gets notImplemented.
        if (call.method == "sharePic") {
            // A missing or empty key is reported to Dart as an error.
            if(!call.hasArgument("platform") || !call.hasArgument("imagePath")){
                result.error("Share Error", "platform or imagePath not available", null)
                return
            }
            val platform: String? = call.argument("platform")
            val imagePath: String? = call.argument("imagePath")
            // hasArgument only shows that the keys exist. A key mapped to null or an empty string
            // is rejected here, which also makes the later !! operators hold.
            if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(imagePath)) {
                result.error("Share Error", "platform or imagePath not available", null)
                return
            }
            result.success(share(platform!!,imagePath!!))
        } else {
            result.notImplemented()
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Restores the Activity that onDetachedFromActivityForConfigChanges dropped when the
        // configuration changed.
        activityRef = WeakReference(binding.activity)
    }
}
