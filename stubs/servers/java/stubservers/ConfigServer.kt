// Stand-in for the app's config centre: GET or POST /configs/mob with bssCode, bssVersion and
// bssMode answers the configs of that business code at its current version; an unknown code is a
// 404. Each change to a code's configs raises its version.
package stubservers

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class ConfigServer(dataFile: File) {
    private val configs = HashMap<String, MutableMap<String, String>>()
    private val versions = HashMap<String, Long>()

    /** Set to make every request fail with this HTTP status. */
    @Volatile var failWith: Int? = null

    init {
        val data = JsonParser.parseString(dataFile.readText()).asJsonObject
        for ((bss, values) in data.entrySet()) {
            configs[bss] = values.asJsonObject.entrySet().associate { it.key to it.value.asString }.toMutableMap()
            versions[bss] = 1
        }
    }

    @Synchronized
    fun set(bssCode: String, key: String, value: String?) {
        val values = configs.getOrPut(bssCode) { HashMap() }
        if (value == null) values.remove(key) else values[key] = value
        versions[bssCode] = (versions[bssCode] ?: 0) + 1
    }

    @Synchronized
    fun handle(request: RecordedRequest): MockResponse {
        failWith?.let { return MockResponse().setResponseCode(it) }
        if (request.path?.substringBefore('?') != "/configs/mob") {
            return MockResponse().setResponseCode(404)
        }
        val params: Map<String, String> = if (request.method == "POST") {
            val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
            body.entrySet().filter { it.value.isJsonPrimitive }.associate { it.key to it.value.asString }
        } else {
            val url = HttpUrl.get("http://local" + request.path)
            url.queryParameterNames().associateWith { url.queryParameter(it) ?: "" }
        }
        val bssCode = params["bssCode"] ?: ""
        val values = configs[bssCode] ?: return MockResponse().setResponseCode(404)
        val response = JsonObject().apply {
            addProperty("result", 0)
            addProperty("bssCode", bssCode)
            addProperty("bssMode", params["bssMode"] ?: "all")
            addProperty("bssVersion", versions[bssCode])
            add("configs", Gson().toJsonTree(values))
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(response.toString())
    }
}
