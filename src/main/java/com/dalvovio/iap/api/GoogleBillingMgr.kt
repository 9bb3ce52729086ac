/*
 * Wraps one Play Billing client in a singleton and queues requests until it is ready. init builds
 * the client once and starts connecting. Every public request goes through execute, which runs it
 * on a ready client, parks it in waiting and connects when the client is not ready, or fails it
 * when init never ran. onBillingSetupFinished drains the queue, running each request on success or
 * failing it with the setup code. Purchase updates from the client fan out to every registered
 * global listener.
 */
package com.dalvovio.iap.api

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dalvovio.iap.api.listener.OnGlobalPurchasesUpdateListener
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.klog.api.KLog

/**
 * The app's one Google Play Billing client. Requests wait for the connection, which is made on
 * first need and again after it drops; when it cannot be made they fail with its response code.
 * Results and failures arrive on the main thread.
 */
class GoogleBillingMgr private constructor() : PurchasesUpdatedListener {
    companion object {
        private const val TAG = "GoogleBillingMgr"
        /**
         * Created eagerly, but init must still run first; until it does, every request fails with
         * SERVICE_DISCONNECTED.
         */
        private val INSTANCE = GoogleBillingMgr()

        @JvmStatic
        fun getInstance(): GoogleBillingMgr = INSTANCE
    }

    private class Request(val run: (BillingClient) -> Unit, val fail: (Int, String?) -> Unit)

    private var client: BillingClient? = null
    /**
     * Set from startConnection until setup finishes or the service disconnects, so execute does
     * not start a second connection meanwhile.
     */
    private var connecting = false
    /**
     * Requests parked while the client is not ready; read and changed only under this object's
     * lock.
     */
    private val waiting = ArrayList<Request>()
    /**
     * Copy-on-write, so listeners may register or unregister while an update is being delivered.
     */
    private val globalListeners = CopyOnWriteArrayList<OnGlobalPurchasesUpdateListener>()

    /**
     * Only the first call builds the client; later calls are ignored, whatever context they pass.
     */
    @Synchronized
    fun init(context: Context) {
        if (client == null) {
            client = BillingClient.newBuilder(context.applicationContext ?: context)
                .setListener(this)
                .enablePendingPurchases()
                .build()
            connect()
        }
    }

    fun registerGlobalPurchasesUpdatesListener(listener: OnGlobalPurchasesUpdateListener) {
        globalListeners.addIfAbsent(listener)
    }

    fun unregisterGlobalPurchasesUpdatesListener(listener: OnGlobalPurchasesUpdateListener) {
        globalListeners.remove(listener)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        KLog.i(TAG, "onPurchasesUpdated $billingResult ${purchases?.size}")
        // Listeners get the response code without the debug message, and the purchase list as
        // delivered, which may be null.
        globalListeners.forEach { it.onPurchasesUpdated(billingResult.responseCode, purchases) }
    }

    fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails, onError: (Int, String?) -> Unit) = execute({
        val result = it.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
        // Only a failure to launch reports through onError; the purchase outcome arrives later
        // through onPurchasesUpdated.
        if (result.responseCode != BillingResponseCode.OK) {
            onError(result.responseCode, result.debugMessage)
        }
    }, onError)

    fun acknowledgePurchase(token: String, onOk: (BillingResult) -> Unit, onFail: (Int, String?) -> Unit) = execute({
        it.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()) { result ->
            if (result.responseCode == BillingResponseCode.OK) onOk(result) else onFail(result.responseCode, result.debugMessage)
        }
    }, onFail)

    fun consumeAsync(token: String, onOk: (String) -> Unit, onFail: (Int, String?) -> Unit) = execute({
        it.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build()) { result, consumed ->
            if (result.responseCode == BillingResponseCode.OK) onOk(consumed) else onFail(result.responseCode, result.debugMessage)
        }
    }, onFail)

    fun queryPurchases(skuType: String, onOk: (List<Purchase>?) -> Unit, onFail: (Int, String?) -> Unit) = execute({
        it.queryPurchasesAsync(skuType) { result, purchases ->
            if (result.responseCode == BillingResponseCode.OK) onOk(purchases) else onFail(result.responseCode, result.debugMessage)
        }
    }, onFail)

    fun queryPurchaseHistoryAsync(
        skuType: String,
        onOk: (MutableList<PurchaseHistoryRecord>?) -> Unit,
        onFail: (Int, String?) -> Unit
    ) = execute({
        it.queryPurchaseHistoryAsync(skuType) { result, records ->
            if (result.responseCode == BillingResponseCode.OK) onOk(records) else onFail(result.responseCode, result.debugMessage)
        }
    }, onFail)

    fun querySkuDetails(
        skuIds: List<String>,
        skuType: String,
        onOk: (List<SkuDetails>) -> Unit,
        onFail: (Int, String?) -> Unit
    ) = execute({
        it.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(skuType).build()) { result, details ->
            if (result.responseCode == BillingResponseCode.OK) onOk(details ?: emptyList()) else onFail(result.responseCode, result.debugMessage)
        }
    }, onFail)

    private fun execute(run: (BillingClient) -> Unit, fail: (Int, String?) -> Unit) {
        // The lock covers only reading client and queuing; run and fail are called after it is
        // released.
        val billing = synchronized(this) {
            val current = client
            if (current == null) {
                null
            } else if (!current.isReady) {
                waiting.add(Request(run, fail))
                if (!connecting) {
                    connect()
                }
                // Returns from execute itself; waiting now owns the request until setup finishes.
                return
            } else {
                current
            }
        }
        if (billing == null) {
            fail(BillingResponseCode.SERVICE_DISCONNECTED, "billing is not initialized")
        } else {
            run(billing)
        }
    }

    @Synchronized
    private fun connect() {
        val billing = client ?: return
        // Set before startConnection so that requests arriving meanwhile queue without another
        // connect.
        connecting = true
        billing.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                KLog.i(TAG, "onBillingSetupFinished $billingResult")
                // The queue is copied and cleared under the lock, then run outside it. Later
                // requests either find the client ready or start a new connection.
                val requests = synchronized(this@GoogleBillingMgr) {
                    connecting = false
                    ArrayList(waiting).also { waiting.clear() }
                }
                requests.forEach {
                    // Example: if setup ends with a non-OK code while three requests wait, each
                    // request's fail gets that code and debug message, and none is retried.
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        it.run(billing)
                    } else {
                        it.fail(billingResult.responseCode, billingResult.debugMessage)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                synchronized(this@GoogleBillingMgr) {
                    // Only clears the flag: queued requests stay in waiting until a later execute
                    // connects again and that setup finishes.
                    connecting = false
                }
            }
        })
    }
}
