package com.dalvovio.iap.api

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import com.dalvovio.iap.OnQueryPurchaseHistoryListener
import com.dalvovio.iap.api.listener.OnPurchaseListener
import com.dalvovio.iap.api.listener.OnQuerySkuInfoListener
import com.dalvovio.iap.imp.PayStatistics

@Keep
interface PayService {

    fun init(context:Context, statistics:PayStatistics?)

    fun setEntranceActivity(activity: Activity)

    fun getEntranceActivity():Activity?

    /**
     * error code description
     */
    fun getGoogleBillingCodeDesc(code:Int):String?

    /**
     * query sku details
     */
    fun querySkuDetails(skuIds: List<String>, listener: OnQuerySkuInfoListener, skuType:Int)

    /**
     * launch purchase by sku
     */
    fun launchPurchaseFlowWithProductId(productId: String, listener: OnPurchaseListener, skuType:Int)

    /**
     * check the purchases status
     */
    fun checkSubscribeStatus(listener: OnQueryPurchaseHistoryListener)

    /**
     * query purchases history
     */
    fun queryPurchaseHistory(isSubs: Boolean, listener: OnQueryPurchaseHistoryListener)

    /**
     * should display the purchase page or not
     */
    fun isPurchased(): Boolean

    fun release()

}
