/*
 * Purchase record with private fields, sent to Flutter as Gson JSON.
 */
package com.dalvovio.iap.api.bean

data class PurchaseInfo(private var token: String,
                        private var orderId: String,
                        private var skuId: String){

}
