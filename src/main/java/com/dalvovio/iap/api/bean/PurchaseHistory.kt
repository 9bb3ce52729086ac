package com.dalvovio.iap.api.bean

import androidx.annotation.Keep

/**
 * product purchase history
 */
@Keep
data class PurchaseHistory(
        val productId: String,
        val purchaseToken: String,
        val quantity: Int,
        val purchaseTime: Long,
        val developerPayload: String?
)
