package com.dalvovio.iap.api.bean

/**
 * query sku detail result
 */
data class QuerySkuDetailsResult(
        val skuType:String,
        val code: Int,
        val msg: String?,
        val skuInfoList: List<SkuInfo>?
)
