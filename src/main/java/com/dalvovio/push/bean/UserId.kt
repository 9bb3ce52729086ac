/*
 * Identifies a user by app, uid, app version, hdid and country.
 */
package com.dalvovio.push.bean

import androidx.annotation.Keep

@Keep
data class UserId(
    val app: String,
    val uid: Int,    //用户id
    val version: String,//app版本
    val hdid: String,   //用户hdid
    val country: String//国家


)
