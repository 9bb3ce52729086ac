package app.push

interface KeyValueStore {
    /**
     * Stores only String values, so callers convert other types before storing.
     */
    fun put(key: String, value: String)
}
