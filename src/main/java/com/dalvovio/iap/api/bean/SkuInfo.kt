/*
 * Holds the details of one purchasable product as Gson fills them from JSON. Four fields read
 * snake_case keys through SerializedName, and the rest use keys that match their property names.
 */
package com.dalvovio.iap.api.bean

import com.google.gson.annotations.SerializedName

/**
 * Only subscriptionExpire and freeTrialExpire are var, so these two can change after parsing.
 * Because this is a data class, equality and copy cover every constructor field.
 */
data class SkuInfo(
    val productId: String,
    val type: String,
    val price: String,
    @SerializedName("price_amount_micros") val priceAountMicros: Long,
    @SerializedName("price_currency_code") val priceCurrencyCode: String,
    @SerializedName("original_price") val originalPrice: String,
    @SerializedName("original_price_micros") val originalPriceMicros: Long,
    val title: String,
    val description: String,
    val subscriptionPeriod: String,
    var subscriptionExpire: Long,
    val freeTrialPeriod: String,
    var freeTrialExpire: Long,
    val introductoryPrice: String,
    val introductoryPriceAmountMicros: Long,
    val introductoryPricePeriod: String,
    val introductoryPriceCycles: String,
    val iconUrl: String,
    val skuDetailsToken: String,
    val rewardToken: String
)
