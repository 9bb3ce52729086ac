package app.push

import java.io.File

interface FileProvider {
    /**
     * May be empty; the read-only List gives callers no way to change it.
     */
    val files: List<File>
}
