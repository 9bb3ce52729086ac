/*
 * Holds the outcome of a save and converts it to a string-keyed map, exposing success under
 * "isSuccess".
 */
package app.result

class SaveResult(
    var success: Boolean,
    var filePath: String?,
    var errorMessage: String?
) {

    fun toMap(): HashMap<String, Any?> {
        val map = hashMapOf<String, Any?>()
        map["isSuccess"] = success
        map["filePath"] = filePath
        map["errorMessage"] = errorMessage
        return map
    }
}
