/*
 * Bridges a Flutter method channel to the PayService looked up through Axis. It handles four
 * calls: start a purchase, ask whether something is purchased, fetch product details and check
 * subscription status. onAttachedToEngine must run first, since it creates the channel and
 * registers this class as its handler. Each call looks up PayService afresh. The three
 * asynchronous calls hand a listener to the service, and when it fires they build a map or list
 * and post the reply to the main thread through the shared handler. Unknown method names are
 * answered as not implemented.
 */
package com.dalvovio.iap

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.Gson
import com.dalvovio.iap.api.PayService
import com.dalvovio.iap.api.bean.PurchaseHistory
import com.dalvovio.iap.api.bean.PurchaseInfo
import com.dalvovio.iap.api.bean.SkuInfo
import com.dalvovio.iap.api.listener.OnPurchaseListener
import com.dalvovio.iap.api.listener.OnQuerySkuInfoListener

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import tv.athena.core.axis.Axis

class IapPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel

    /**
     * Bound to the main looper, so every asynchronous reply to Flutter is posted there, whatever
     * thread the pay service calls its listener on.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The channel name has to match the one the Dart side opens, or no calls arrive here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.ai.fly/iap")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            METHOD_IOS_LAUNCH_PURCHASE_FLOW -> {
                val arguments = call.arguments as Map<String, String?>
                val sku = arguments["sku"] ?: ""
                // A missing skuType becomes "0" and so 0; a non-numeric value makes toInt throw
                // NumberFormatException before the service is reached.
                val skyType = (arguments["skuType"] ?: "0").toInt()

                val payService = Axis.getService(PayService::class.java)
                payService?.let { pay ->
                    pay.launchPurchaseFlowWithProductId(sku, object : OnPurchaseListener {
                        override fun onPurchaseUpdate(status: Boolean,
                                                      orderId: String,
                                                      purchaseToken: String,
                                                      purchaseType: Int) {
                            val infoMap = mapOf<String, Any>(Pair("result", status),
                                    Pair("orderId", orderId),
                                    Pair("purchaseType", purchaseType),
                                    Pair("purchaseToken", purchaseToken))

                            handler.post {
                                // Flutter throws IllegalStateException when a result is answered
                                // twice, so a repeated purchase update is only logged rather than
                                // crashing.
                                try {
                                    result.success(infoMap)
                                } catch (e: java.lang.IllegalStateException) {
                                    Log.e(TAG, "On purchase update error...")
                                }
                            }
                        }
                    }, skyType)
                }
            }

            METHOD_IOS_IS_PURCHASED -> {
                val payService = Axis.getService(PayService::class.java)
                // With no PayService registered, the answer falls back to false.
                val shouldShow = payService?.isPurchased() ?: false
                Log.i(TAG, "Should show launch purchase page=$shouldShow")
                result.success(shouldShow)
            }

            METHOD_IOS_GET_PRODUCT_INFO -> {
                val arguments = call.arguments as Map<String, String?>
                // productIds arrives as a list despite the map's declared value type; the cast is
                // unchecked, and a missing key makes the cast fail on null.
                val list = arguments["productIds"] as List<String>
                val sku = (arguments["skuType"] ?: "0").toInt()

                // An empty list falls back to the five ids in defaultSkuId, read at call time, so
                // a value assigned to it earlier is the one used.
                val ids = if (list.isEmpty()) {
                    defaultSkuId
                } else {
                    list
                }

                val payService = Axis.getService(PayService::class.java)
                payService?.let { pay ->
                    pay.querySkuDetails(ids, object : OnQuerySkuInfoListener {

                        override fun onQuerySkuInfo(infoList: List<SkuInfo>) {
                            val list = ArrayList<String>()
                            for (skuInfo in infoList) {
                                // Each SkuInfo is serialized on its own, so Flutter receives a
                                // list of JSON strings, one per product, in the order the service
                                // returned them.
                                val skuInfoString = Gson().toJson(skuInfo)
                                list.add(skuInfoString)
                            }

                            handler.post {
                                try {
                                    if (list.size == 0) {
                                        result.success(listOf<String>())
                                    } else {
                                        result.success(list)
                                    }
                                } catch (e: java.lang.IllegalStateException) {
                                    Log.e(TAG, "On Query sku detail error...")
                                }
                            }
                        }
                    }, sku)
                }
            }

            METHOD_IOS_CHECK_SUBCRIBE_STATUS -> {
                val payService = Axis.getService(PayService::class.java)
                payService?.let { pay ->
                    pay.checkSubscribeStatus(object : OnQueryPurchaseHistoryListener {
                        override fun onCheckSubscribeStatus(status: Boolean,
                                                            purchaseList: List<PurchaseInfo>) {
                            // Unlike getProductInfo, the whole purchase list goes out as one JSON
                            // string; Gson writes PurchaseInfo's private token, orderId and skuId
                            // fields.
                            val infoMap = mapOf<String, Any?>(Pair("result", status),
                                    Pair("purchaseList", Gson().toJson(purchaseList)))
                            handler.post {
                                try {
                                    result.success(infoMap)
                                } catch (e: java.lang.IllegalStateException) {
                                    Log.e(TAG, "On error...")
                                }
                            }
                        }

                        // Only onCheckSubscribeStatus answers the Flutter result; this callback
                        // sends nothing.
                        override fun OnQueryPurchaseHistoryComplete(
                                purchaseHistoryList: List<PurchaseHistory>) {

                        }
                    })
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    companion object {
        const val TAG = "PayChannel"

        //iOS method names
        const val METHOD_IOS_LAUNCH_PURCHASE_FLOW = "purchaseProduct"
        const val METHOD_IOS_IS_PURCHASED = "isPurchased"
        const val METHOD_IOS_GET_PRODUCT_INFO = "getProductInfo"
        const val METHOD_IOS_CHECK_SUBCRIBE_STATUS = "checkSubcribeStatus"

        //default sku id
        @JvmStatic
        var defaultSkuId: List<String> = listOf(
                "com.voo.edit.ly1",
                "com.voo.edit.m2",
                "com.voo.edit.ly2",
                "com.voo.edit.m3",
                "com.voo.edit.ly3"
        )
    }
}
