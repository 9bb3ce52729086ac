// Stand-in for the app's backend. GET /misc/GetLocation answers the location of the caller's
// address from its own table; POST /misc/report checks the report's signature (md5 of "adr",
// event, nonce and timestamp) and keeps it; POST /push/reportToken and /push/reportResult keep
// the push token and push results they are sent. Callers reach it through the local proxy, so
// their address is the loopback one.
package stubservers

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class BackendServer(locationsFile: File) {
    private class Range(val network: Long, val mask: Long, val location: Map<String, String>)

    private val ranges = JsonParser.parseString(locationsFile.readText()).asJsonArray.map { item ->
        val entry = item.asJsonObject
        val (address, bits) = entry["cidr"].asString.split('/')
        val mask = if (bits.toInt() == 0) 0L else (0xFFFFFFFFL shl (32 - bits.toInt())) and 0xFFFFFFFFL
        Range(
            ipv4(InetAddress.getByName(address)) and mask, mask,
            entry.entrySet().filter { it.key != "cidr" }.associate { it.key to it.value.asString }
        )
    }

    val reports = mutableListOf<JsonObject>()
    val pushTokens = mutableListOf<JsonObject>()
    val pushResults = mutableListOf<JsonObject>()
    val requests = mutableListOf<String>()

    /** While set, reports are refused with code 1. */
    @Volatile var refuseReports = false

    /** While set, push token reports fail with HTTP 500. */
    @Volatile var failTokenReports = false

    @Synchronized
    fun handle(request: RecordedRequest): MockResponse {
        val path = request.path?.substringBefore('?') ?: ""
        requests.add("${request.method} $path")
        return when ("${request.method} $path") {
            "GET /misc/GetLocation" -> location(request)
            "POST /misc/report" -> report(JsonParser.parseString(request.body.readUtf8()).asJsonObject)
            "POST /push/reportToken" ->
                if (failTokenReports) MockResponse().setResponseCode(500) else keep(pushTokens, request, "token")
            "POST /push/reportResult" -> keep(pushResults, request, "pushid")
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun location(request: RecordedRequest): MockResponse {
        // The server sees callers on its loopback address only, which is the address it looks up.
        val ip = ipv4(InetAddress.getByName(request.requestUrl?.host() ?: "0.0.0.0"))
        val found = ranges.firstOrNull { ip and it.mask == it.network }
        return if (found == null) {
            json(rsp(1, "unknown location", null))
        } else {
            json(rsp(0, "ok", Gson().toJsonTree(found.location)))
        }
    }

    private fun report(body: JsonObject): MockResponse {
        val event = body["event"]?.asString ?: ""
        val timestamp = body["timestamp"]?.asLong ?: 0
        val nonce = body["nonce"]?.asString ?: ""
        val expected = md5("adr$event$nonce$timestamp")
        if (refuseReports) {
            return json(rsp(1, "refused", null))
        }
        if (body["signature"]?.asString != expected) {
            return json(rsp(2, "bad signature", null))
        }
        reports.add(body)
        return json(rsp(0, "ok", Gson().toJsonTree("report-${reports.size}")))
    }

    private fun keep(into: MutableList<JsonObject>, request: RecordedRequest, required: String): MockResponse {
        val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
        if (!body.has(required) || body[required].asString.isEmpty()) {
            return json(JsonObject().apply { addProperty("code", 1); addProperty("msg", "missing $required") })
        }
        into.add(body)
        return json(JsonObject().apply { addProperty("code", 0); addProperty("msg", "ok") })
    }

    private fun rsp(code: Int, msg: String, data: com.google.gson.JsonElement?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("msg", msg)
        data?.let { add("data", it) }
    }

    private fun json(body: JsonObject) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun ipv4(address: InetAddress): Long =
        address.address.takeLast(4).fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xFF) }
}
