/*
 * Holds a location reply; Gson maps the snake_case JSON keys, such as city_name, onto these
 * camelCase properties.
 */
package com.dalvovio.push.api.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LocationRsp(
    @SerializedName("city_name")
    var cityName: String,
    @SerializedName("country_name")
    var countryName: String,
    @SerializedName(
        "region_name"
    )
    var regionName: String
)
