/*
 * Callback that receives a purchase's outcome, order id, token and type.
 */
package com.dalvovio.iap.api.listener

interface OnPurchaseListener {

    fun onPurchaseUpdate(success: Boolean, orderId: String, purchaseToken: String, purchaseType: Int)
}
