/*
 * One pull's result, Java-serializable for caching, with a copy constructor.
 */
package tv.athena.config.manager.data

import java.io.Serializable

/**
 * The configs of a business code at a version, as the server sends them and the cache keeps them.
 */
class ConfigResponse() : Serializable {
    var result: Int = 0
    var configs: MutableMap<String, String> = HashMap()
    var deletes: List<String>? = null
    var extendInfo: Map<String, String> = HashMap()
    var bssCode: String = ""
    var bssMode: String = ""
    var bssVersion: Long = 0

    constructor(other: ConfigResponse) : this() {
        result = other.result
        // Only configs gets a new map, so changes to the copy's configs leave the source alone;
        // deletes and extendInfo stay shared.
        configs = HashMap(other.configs)
        deletes = other.deletes
        extendInfo = other.extendInfo
        bssCode = other.bssCode
        bssMode = other.bssMode
        bssVersion = other.bssVersion
    }

    companion object {
        /**
         * Fixed so that cached objects stay readable across compatible class changes.
         */
        private const val serialVersionUID = 1L
    }
}
