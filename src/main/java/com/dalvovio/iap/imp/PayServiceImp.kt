/*
 * Implements PayService on the GoogleBillingMgr singleton: it queries product details, launches
 * purchases, checks subscriptions, reads history and keeps a local purchased flag. init must run
 * first, because the preference helpers read the lateinit context, and setEntranceActivity must
 * supply an activity before any purchase. A purchase goes from launchPurchaseFlowWithProductId,
 * which finds the product in the cache or queries it, to launchPurchaseFlow, which stores the
 * listener and type and registers this object, to onPurchasesUpdated, which unregisters,
 * acknowledges or consumes, and reports back. The companion cache is shared by all instances and
 * replaced by every successful detail query.
 */
package com.dalvovio.iap.imp

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import com.dalvovio.iap.OnQueryPurchaseHistoryListener
import com.dalvovio.iap.R
import com.dalvovio.iap.api.GoogleBillingMgr
import com.dalvovio.iap.api.PayService
import com.dalvovio.iap.api.bean.PurchaseHistory
import com.dalvovio.iap.api.bean.PurchaseInfo
import com.dalvovio.iap.api.bean.SkuInfo
import com.dalvovio.iap.api.listener.OnGlobalPurchasesUpdateListener
import com.dalvovio.iap.api.listener.OnPurchaseListener
import com.dalvovio.iap.api.listener.OnQuerySkuInfoListener

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

@ServiceRegister(serviceInterface = PayService::class)
class PayServiceImp : PayService, OnGlobalPurchasesUpdateListener {

    companion object {
        const val TAG = "PayService"
        /**
         * Event id sent to statistics with the result of each acknowledgement made in
         * checkSubscribeStatus.
         */
        const val BillingSetupAcknowledge = "BillingSetupAcknowledge"
        /**
         * Product-detail cache held at companion level, so every instance sees the same list;
         * querySkuDetails replaces it and launchPurchaseFlowWithProductId searches it before
         * querying.
         */
        private val skuInfoList = mutableListOf<SkuInfo>()

        @JvmStatic
        fun getSkuInfoList(): MutableList<SkuInfo> {
            return skuInfoList
        }

        /**
         * This preference file and the key below hold the purchased flag that savePurchasedStatus
         * writes and isPurchased reads.
         */
        const val DEFAULT_SP = "default"

        const val KEY_IS_PURCHASED = "isPurchased"
    }


    /**
     * Optional; when null, the acknowledgement events in checkSubscribeStatus are simply not sent.
     */
    var statistics: PayStatistics? = null

    /**
     * Set only by init; before that, reading it throws, which the preference helpers catch, so
     * isPurchased then returns false.
     */
    lateinit var context: Context
    var activity: Activity? = null

    /**
     * Holds only the listener of the latest launchPurchaseFlow; onPurchasesUpdated reports to
     * whichever listener was stored last.
     */
    lateinit var onPurchaseListener: OnPurchaseListener
    /**
     * 0 selects the acknowledge path in onPurchasesUpdated, and any other value selects the
     * consume path; querySkuDetails maps the same values to SUBS and INAPP.
     */
    var currPurchaseType = 0

    /**
     * commit writes synchronously and its boolean result is only logged; any exception, such as an
     * unset context, is caught and the flag stays as it was.
     */
    fun savePurchasedStatus(status: Boolean) {
        try {
            val sharedPreferences = context.getSharedPreferences(DEFAULT_SP, Context.MODE_PRIVATE)
            val values = sharedPreferences.edit().putBoolean(KEY_IS_PURCHASED, status)
            KLog.e(TAG, "savePurchasedStatus:${values.commit()}")
        } catch (e: Exception) {
            KLog.e(TAG, "Save purchased fail...", e)
        }
    }

    /**
     * Rebuilds SkuDetails from the JSON, stores the listener and type, and registers for updates
     * before launching, so onPurchasesUpdated can find them when the result arrives; a launch
     * error reports failure straight to the passed listener.
     */
    private fun launchPurchaseFlow(activity: Activity, skuDetail: String, purchaseListener: OnPurchaseListener, type: Int) {
        val skuInfo = SkuDetails(skuDetail)
        currPurchaseType = type
        onPurchaseListener = purchaseListener
        GoogleBillingMgr.getInstance().registerGlobalPurchasesUpdatesListener(this)
        GoogleBillingMgr.getInstance().launchPurchaseFlow(activity, skuInfo) { code, msg ->
            KLog.d(TAG, "launch purchase flow error...code=$code, msg=$msg")
            purchaseListener.onPurchaseUpdate(false, "", "", type)
        }
    }

    /**
     * Null or empty input does nothing; only purchases not yet acknowledged are sent, results are
     * only logged, and any exception is caught so onPurchasesUpdated carries on.
     */
    fun ackCurrentPurchase(purchases: List<Purchase>?) {
        try {
            if (purchases.isNullOrEmpty()) {
                return
            }
            purchases.forEach {
                if (!it.isAcknowledged) {
                    GoogleBillingMgr.getInstance()
                        .acknowledgePurchase(it.purchaseToken,
                            { billingResult ->
                                KLog.d(TAG, "acknowledge purchase success on result. $billingResult")
                            },
                            { error, errorCode ->
                                KLog.i(TAG, "acknowledge purchase failed on result. $errorCode($error)")
                            }
                        )
                }
            }
        } catch (e: Exception) {
            KLog.e(TAG, "ack error..", e)
        }
    }

    /**
     * Any subscription purchase at all sets the flag true and reports true, before the
     * acknowledgements below finish; none sets false. A failed query reports false but leaves the
     * stored flag untouched.
     */
    override fun checkSubscribeStatus(purchaseStatusListener: OnQueryPurchaseHistoryListener) {
        GoogleBillingMgr.getInstance()
            .queryPurchases(BillingClient.SkuType.SUBS,
                { purchases ->
                    val purchaseInfoList = mutableListOf<PurchaseInfo>()

                    if (purchases.isNullOrEmpty()) {
                        KLog.d(TAG, "purchases is null")
                        savePurchasedStatus(false)
                        purchaseStatusListener.onCheckSubscribeStatus(false, purchaseInfoList)
                        return@queryPurchases
                    }
                    KLog.i(TAG, "check purchase is not null...length=${purchases.size}")
                    purchases.forEach { purchase ->
                        KLog.i(TAG, "application product=${purchase.skus}, time=${purchase.purchaseTime}")
                        // One PurchaseInfo per product id, so a purchase covering two products
                        // yields two entries with the same token.
                        purchase.skus.forEach { productId ->

                            purchaseInfoList.add(PurchaseInfo(purchase.purchaseToken, purchase.orderId ?: "", productId ?: ""))
                        }
                        if (!purchase.isAcknowledged) {
                            GoogleBillingMgr.getInstance()
                                .acknowledgePurchase(purchase.purchaseToken, { _->
                                    statistics?.onEvent(BillingSetupAcknowledge, "Success")
                                    KLog.d(TAG, "acknowledgePurchase success...")
                                }, { error, errorCode ->
                                    statistics?.onEvent(BillingSetupAcknowledge, "Failed($error),${purchase.skus}")
                                    KLog.d(TAG, "acknowledgePurchase fail... code=$error, msg=$errorCode")
                                })
                        }
                    }
                    savePurchasedStatus(true)
                    purchaseStatusListener.onCheckSubscribeStatus(true, purchaseInfoList)
                },
                { error, errorCode ->
                    KLog.w(TAG, "Query purchase fail. code=$error, msg=$errorCode")
                    purchaseStatusListener.onCheckSubscribeStatus(false, mutableListOf())
                })
    }

    override fun getEntranceActivity(): Activity? = activity

    /**
     * Uses the application context from RuntimeInfo rather than the one passed to init; any
     * unlisted code, for example a newer response code, falls through to the generic string.
     */
    override fun getGoogleBillingCodeDesc(code: Int): String {
        val context = RuntimeInfo.sAppContext
        return when (code) {
            BillingClient.BillingResponseCode.OK -> context.getString(R.string.pay_gb_ok)
            BillingClient.BillingResponseCode.ERROR -> context.getString(R.string.pay_gb_error)
            BillingClient.BillingResponseCode.USER_CANCELED -> context.getString(R.string.pay_gb_user_canceled)
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> context.getString(R.string.pay_gb_item_already_owned)
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> context.getString(R.string.pay_gb_item_not_owned)
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> context.getString(R.string.pay_gb_feature_not_supported)
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> context.getString(R.string.pay_gb_item_unavailable)
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> context.getString(R.string.pay_gb_service_disconnected)
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> context.getString(R.string.pay_gb_service_timeout)
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> context.getString(R.string.pay_gb_developer_error)
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> context.getString(R.string.pay_gb_billing_unavailable)
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> context.getString(R.string.pay_gb_service_unavailable)
            else -> context.getString(R.string.pay_gb_known_error)
        }
    }

    /**
     * Must come before any call that touches context or the billing manager.
     */
    override fun init(context: Context, statistics: PayStatistics?) {
        this.context = context
        this.statistics = statistics
        GoogleBillingMgr.getInstance().init(context)
    }

    /**
     * Reads only the locally stored flag and makes no billing query; an absent key gives false.
     */
    override fun isPurchased(): Boolean {
        var isPurchased = false
        try {
            val sharedPreferences = context.getSharedPreferences(DEFAULT_SP, Context.MODE_PRIVATE)
            sharedPreferences?.let {
                isPurchased = it.getBoolean(KEY_IS_PURCHASED, false)
            }
        } catch (e: Exception) {
            KLog.e(TAG, "Get purchased fail...", e)
        }
        return isPurchased
    }

    override fun launchPurchaseFlowWithProductId(productId: String, listener: OnPurchaseListener, type: Int) {
        val activity = activity
        // Without a live activity the flow cannot start, so the listener hears of failure at once.
        if (activity == null || activity.isDestroyed) {
            listener.onPurchaseUpdate(false, "", "", type)
            return
        }
        for (skuInfo in getSkuInfoList()) {
            if (skuInfo.productId == productId) {
                // The cached SkuInfo was parsed from the detail's original JSON in querySkuDetails
                // and is serialised back here so launchPurchaseFlow can rebuild a SkuDetails from
                // it.
                val skuDetailsJson = Gson().toJson(skuInfo)
                launchPurchaseFlow(activity, skuDetailsJson, listener, type)
                return
            }
        }
        // On a cache miss only this product is queried, with the caller's type; an empty result,
        // including a failed query, reports failure.
        querySkuDetails(listOf(productId), object : OnQuerySkuInfoListener {
            override fun onQuerySkuInfo(skuInfoList: List<SkuInfo>) {
                if (skuInfoList.isEmpty()) {
                    listener.onPurchaseUpdate(false, "", "", type)
                } else {
                    getSkuInfoList().clear()
                    getSkuInfoList().addAll(skuInfoList)
                    // Released while the query ran: the purchase fails.
                    val activity = this@PayServiceImp.activity ?: return listener.onPurchaseUpdate(false, "", "", type)
                    // The query asked for this one product, so the first entry is taken as the one
                    // to buy.
                    val skuDetailsJson = Gson().toJson(skuInfoList[0])
                    launchPurchaseFlow(activity, skuDetailsJson, listener, type)
                }
            }
        }, type)

    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        // Unregistering first means each registration handles a single update.
        GoogleBillingMgr.getInstance().unregisterGlobalPurchasesUpdatesListener(this)
        KLog.d(TAG, "purchase update listener, code=$responseCode, purchases=$purchases")
        var success = false
        // realTimestamp holds the purchase count, 0 when the list is null; success needs OK and at
        // least one purchase, so OK with an empty list counts as failure.
        var realTimestamp = purchases?.size ?: 0
        if (responseCode == BillingClient.BillingResponseCode.OK && realTimestamp > 0) {
            success = true
        }
        // On the type-0 path even a cancelled or failed flow writes the flag, as false.
        if (currPurchaseType == 0) {
            ackCurrentPurchase(purchases)
            savePurchasedStatus(success)
        } else {
            // Consumption is requested whatever the response code; results are only logged and the
            // listener below is called before they arrive.
            purchases?.forEach { purchase ->
                GoogleBillingMgr.getInstance().consumeAsync(purchase.purchaseToken, { _ ->
                    KLog.i(TAG, "onPurchasesUpdated consumeAsync finish")
                }, { code, msg ->
                    KLog.w(TAG, "onPurchasesUpdated code $code, msg $msg")
                })
            }
        }

        // Only the first purchase's order id and token are reported, each empty when absent.
        var orderId = purchases?.firstOrNull()?.orderId
        if (orderId == null) {
            orderId = ""
        }
        var purchaseToken = purchases?.firstOrNull()?.purchaseToken
        if (purchaseToken == null) {
            purchaseToken = ""
        }
        onPurchaseListener.onPurchaseUpdate(success, orderId, purchaseToken, currPurchaseType)
    }

    override fun queryPurchaseHistory(isSubs: Boolean, queryListener: OnQueryPurchaseHistoryListener) {
        val skuType = if (isSubs) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
        GoogleBillingMgr.getInstance()
            .queryPurchaseHistoryAsync(skuType, { purchasesList: MutableList<PurchaseHistoryRecord>? ->
                KLog.d(TAG, "Query purchase history result=${purchasesList?.size}")
                val histories = mutableListOf<PurchaseHistory>()
                // Each record's original JSON is parsed into a PurchaseHistory; a null list gives
                // an empty result.
                purchasesList?.forEach { purchase ->
                    val purchaseString = purchase.originalJson
                    val history = Gson().fromJson(purchaseString, PurchaseHistory::class.java)
                    histories.add(history)
                }
                // An exception thrown by the listener on success is caught and logged; the error
                // path's call below is not wrapped.
                try {
                    queryListener.OnQueryPurchaseHistoryComplete(histories)
                } catch (e: Exception) {
                    KLog.e(TAG, "error", e)
                }
            }, { errorCode, errorString ->
                KLog.d(TAG, "Query history error.. code=$errorCode, msg=$errorString")
                queryListener.OnQueryPurchaseHistoryComplete(emptyList())
            })
    }

    override fun querySkuDetails(skuIdList: List<String>, skuInfoListener: OnQuerySkuInfoListener, type: Int) {
        val skuType = if (type == 0) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
        GoogleBillingMgr.getInstance()
            .querySkuDetails(skuIdList, skuType,
                {
                    KLog.d(TAG, "Query sku details param=$skuIdList result=${it.size}")
                    val skuInfos = it.map { detail -> Gson().fromJson(detail.originalJson, SkuInfo::class.java) }
                    // The whole shared cache is replaced, so products cached earlier drop out:
                    // with A and B cached, a query for C leaves only C, and launching A then
                    // queries again.
                    skuInfoList.clear()
                    skuInfoList.addAll(skuInfos)
                    skuInfoListener.onQuerySkuInfo(skuInfos)
                },
                { error, errorCode ->
                    KLog.i(TAG, "Failed to get sku list. $errorCode($error)")
                    // A failed query hands over an empty list and leaves the cache as it was.
                    skuInfoListener.onQuerySkuInfo(emptyList())
                })
    }

    override fun release() {
        // Clearing the activity makes new purchases fail at once and makes a pending detail query
        // report failure instead of launching.
        activity = null
    }

    override fun setEntranceActivity(activity: Activity) {
        // This activity hosts launched purchase flows and is returned by getEntranceActivity.
        this.activity = activity
    }

}
