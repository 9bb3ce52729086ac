/*
 * Callback that receives the product details a query returned, possibly empty.
 */
package com.dalvovio.iap.api.listener

import com.dalvovio.iap.api.bean.SkuInfo

interface OnQuerySkuInfoListener {

    fun onQuerySkuInfo(skuInfoList: List<SkuInfo>)
}
