/*
 * Exposes the DeviceInfo getters to Dart over a MethodChannel named "vms". Attaching to the engine
 * stores the application context and registers this object as the handler. Each incoming method
 * name is matched to one getter, and its value is returned through result.success, including null.
 * Unknown names get notImplemented. context and channel are lateinit, so onAttachedToEngine must
 * run before any call arrives or before detach.
 */
package device.info

import android.content.Context
import android.os.Build
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** DeviceInfoPlugin */
class DeviceInfoPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    /**
     * The application context is used rather than an activity, so it remains valid after
     * activities are recreated.
     */
    private lateinit var context: Context
    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext;
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "vms")
        channel.setMethodCallHandler(this)
    }

    /**
     * Channel names do not always match the Kotlin names. For example, "getSysVerCode" maps to
     * getSysVersionCode, and "getPkgName" and "getPlatformVersion" are answered inline.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method  == "getPhoneModel") {
            result.success(DeviceInfo.getPhoneModel())
        }else if(call.method  == "getDeviceId") {
            result.success(DeviceInfo.getDeviceId(context))
        }else if(call.method  == "getSysVerCode") {
            result.success(DeviceInfo.getSysVersionCode())
        } else if(call.method  == "getFlutterBizVer") {
            result.success(DeviceInfo.getFlutterBizVersion(context))
        }  else if(call.method  == "getSysCountry") {
            result.success(DeviceInfo.getSysCountry(context))
        } else if(call.method  == "getAppName") {
            result.success(DeviceInfo.getAppName(context))
        } else if(call.method  == "getPkgName") {
            result.success(context.packageName ?: "")
        } else if(call.method  == "getAppVerCode") {
            result.success(DeviceInfo.getAppVersionCode(context))
        } else if(call.method  == "getAppVerName") {
            result.success(DeviceInfo.getAppVersionName(context))
        }
        else if (call.method == "getPlatformVersion") {
            // For example, release "13" is sent as "Android 13".
            result.success("Android ${Build.VERSION.RELEASE}")
        }else if(call.method  == "getSysLanguage") {
        result.success(DeviceInfo.getSysLanguage(context))
        }else {
            // On the Dart side, this surfaces as a MissingPluginException.
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops this plugin from answering further messages on the channel.
        channel.setMethodCallHandler(null)
    }
}
