package app.push

interface EventReporter {
    /**
     * All four are required.
     */
    fun report(event: String, value: Long, label: String, extra: String)
}
