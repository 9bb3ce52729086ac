package app.push

interface EventReporter {
    /**
     * Only extra may be null; event, value and label are required.
     */
    fun report(event: String, value: Long, label: String, extra: String?)
}
