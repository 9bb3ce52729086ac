package com.fenlatra.net

/**
 * 通用请求参数
 */
data class RequestData(
    val version: String, // 版本名
    val versionCode: String,
    val os: String,
    val sysCountry: String,
    val language: String,
    val uid: String,
    val appName: String,
    val deviceId: String,
    var country: String,
    val machine: String,
    val sysVersion: String,
    val ua: String
)
