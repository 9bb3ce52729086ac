package com.dalvovio.push

/**
 * 通道 ID 的映射，用于存储通道 ID 与通道类型之间的关系。
 * 此映射允许通道 ID 与唯一的通道类型相关联。
 */
internal class ChannelIdMap : HashMap<String, Int>() {
    /**
     * Keys match case-sensitively, so each must stay spelled exactly as written.
     */
    init {
        this["Xiaomi"] = 3
        this["Umeng"] = 4
        this["HUAWEI"] = 5
        this["FCM"] = 6
        this["OPPO"] = 7
        this["vivo"] = 8
    }
}
