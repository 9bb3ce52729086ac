/*
 * Gson payload pairing a type string with a list of purchase-history entries, serialized under the
 * keys type and list.
 */
package report.api

import com.google.errorprone.annotations.Keep
import com.google.gson.annotations.SerializedName
import com.dalvovio.iap.api.bean.PurchaseHistory

@Keep
data class PurchaseHistoryData(
    @SerializedName("type")
    var type: String? = null,

    @SerializedName("list")
    var dataList: List<PurchaseHistory>? = null
)
