/*
 * A mutable request with defaults, which praseRequestMap flattens into string pairs.
 */
package tv.athena.config.manager.data

/**
 * One config pull of a business code: what the client already has (bssVersion), the mode, extra
 * request params and the extend info JSON.
 */
class ConfigRequest {
    var bssCode: String = ""
    var bssVersion: Long = 0
    var bssMode: String = "all"
    var extendInfo: String = ""
    var params: Map<String, String>? = null

    /** The request as query or JSON fields: the extra params, then bssCode, bssVersion, bssMode. */
    fun praseRequestMap(): Map<String, String> {
        // Insertion order is kept, and the bss fields are written after params, so they win:
        // params holding bssMode=x still yield bssMode=all by default.
        val map = LinkedHashMap<String, String>()
        params?.let { map.putAll(it) }
        map["bssCode"] = bssCode
        map["bssVersion"] = bssVersion.toString()
        map["bssMode"] = bssMode
        return map
    }
}
