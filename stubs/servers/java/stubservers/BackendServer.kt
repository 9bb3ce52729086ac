// Stand-in for the app's backend. GET /misc/GetLocation answers the location of the caller's
// address from its own table; POST /misc/report checks the report's signature (md5 of "adr",
// event, nonce and timestamp) and keeps it; POST /push/reportToken and /push/reportResult keep
// the push token and push results they are sent; POST /feedback/upload takes a feedback as a
// multipart form or as JSON and keeps its fields, the names of the files in its log zip and its
// number of pictures. Callers reach it through the local proxy, so their address is the loopback
// one.
package stubservers

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetAddress
import java.util.Base64
import java.util.zip.ZipInputStream
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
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

    // Filled on the server's thread while tests read them, so reading never meets a change.
    val reports = CopyOnWriteArrayList<JsonObject>()
    val pushTokens = CopyOnWriteArrayList<JsonObject>()
    val pushResults = CopyOnWriteArrayList<JsonObject>()
    val feedbacks = CopyOnWriteArrayList<Map<String, Any>>()
    val requests = CopyOnWriteArrayList<String>()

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
            "POST /feedback/upload" -> feedback(request)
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

    private fun feedback(request: RecordedRequest): MockResponse {
        val type = request.getHeader("Content-Type") ?: ""
        val fields = mutableMapOf<String, Any>()
        val files = mutableListOf<Pair<String, ByteArray>>()
        if (type.startsWith("application/json")) {
            val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
            body.entrySet().filter { it.value.isJsonPrimitive && it.key != "log" }.forEach { fields[it.key] = it.value.asString }
            body["log"]?.let { files.add("log" to Base64.getDecoder().decode(it.asString)) }
            body["images"]?.asJsonArray?.forEach { files.add("image" to Base64.getDecoder().decode(it.asString)) }
        } else if (type.startsWith("multipart/form-data")) {
            // Bytes as ISO-8859-1 characters, one for one, so the parts split as text.
            val boundary = "--" + type.substringAfter("boundary=").trim('"')
            request.body.readByteArray().toString(Charsets.ISO_8859_1).split(boundary).drop(1).dropLast(1).forEach { part ->
                val (head, content) = part.removePrefix("\r\n").split("\r\n\r\n", limit = 2)
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
                val value = content.removeSuffix("\r\n")
                if (head.contains("filename=")) files.add(name to value.toByteArray(Charsets.ISO_8859_1)) else fields[name] = value
            }
        } else {
            return MockResponse().setResponseCode(415)
        }
        val log = files.firstOrNull { it.first == "log" } ?: return MockResponse().setResponseCode(400)
        fields["logFiles"] = ZipInputStream(ByteArrayInputStream(log.second)).use { zip ->
            generateSequence { zip.nextEntry }.map { it.name }.toList()
        }
        fields["images"] = files.count { it.first == "image" }
        feedbacks.add(fields)
        return json(rsp(0, "ok", null))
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
