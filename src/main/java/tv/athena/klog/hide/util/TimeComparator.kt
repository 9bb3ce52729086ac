/*
 * Swapping a and b in compareTo reverses ascending time order, making sorts descending.
 */
package tv.athena.klog.hide.util

import java.io.File

/**
 * Orders log files newest first, by when each was last written.
 */
class TimeComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = b.lastModified().compareTo(a.lastModified())
}
