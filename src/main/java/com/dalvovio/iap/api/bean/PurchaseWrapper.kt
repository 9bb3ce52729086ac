/*
 * Bundles a result code and optional message with a nullable list of billing Purchase objects.
 */
package com.dalvovio.iap.api.bean

import com.android.billingclient.api.Purchase

data class PurchaseWrapper(
        val code: Int,
        val msg: String?,
        val purchaseList: List<Purchase>?
)
