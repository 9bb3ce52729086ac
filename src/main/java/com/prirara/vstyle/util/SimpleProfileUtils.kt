/*
 * Restores the cached UserProfile from JSON under "simple_profile". It returns null when the value
 * is empty or fails to parse.
 */
package com.prirara.vstyle.util

import android.text.TextUtils
import com.google.gson.Gson
import com.dralavo.commonutil.util.SharedPrefUtils
import profile.UserProfile

fun getSimpleProfile(): UserProfile?{
    val str= SharedPrefUtils.getString("simple_profile", "")
    if(TextUtils.isEmpty(str))return null
    return try{
        Gson().fromJson(str, UserProfile::class.java)
    }catch (e:Exception){
        null
    }
}
