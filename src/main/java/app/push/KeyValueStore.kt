package app.push

interface KeyValueStore {
    /**
     * Stores only String values, so callers convert other types before storing. A null value
     * stores nothing.
     */
    fun put(key: String, value: String?)
}
