/*
 * Callback contract for PayService's subscription check and purchase-history query; IapPlugin
 * replies only from onCheckSubscribeStatus.
 */
package com.dalvovio.iap

import com.dalvovio.iap.api.bean.PurchaseHistory
import com.dalvovio.iap.api.bean.PurchaseInfo

interface OnQueryPurchaseHistoryListener {
    fun OnQueryPurchaseHistoryComplete(purchaseHistoryList: List<PurchaseHistory>)
    fun onCheckSubscribeStatus(status: Boolean, purchaseList: List<PurchaseInfo>)
}
