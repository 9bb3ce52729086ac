/*
 * Converts between JSON text and objects with Gson. Each call builds a new Gson with default
 * settings, and the byte-array overload decodes the bytes as UTF-8 before parsing.
 */
package tv.athena.util

import com.google.gson.Gson
import java.lang.reflect.Type
import java.nio.charset.Charset

/**
 * @DES    解析json
 */
object JsonParser {

    @JvmStatic
    fun <T> parseObject(jsonStr: String, clazz: Class<T>): T {
        return Gson().fromJson(jsonStr, clazz)
    }

    @JvmStatic
    fun toJSONString(any: Any): String {
        return Gson().toJson(any)
    }

    @JvmStatic
    fun <T> parseObject(byteArray: ByteArray, clazz: Class<T>): T {
        return Gson().fromJson(String(byteArray, Charset.forName("utf-8")), clazz)
    }

    @JvmStatic
    fun <T> parseObject(jsonStr: String, type: Type): T {
        return Gson().fromJson(jsonStr, type)
    }
}
