/*
 * Holds the process-wide map from native address to SkyTimeline, plus helpers that build an
 * address message and resolve it.
 */
package flutter.player.messages

import com.yy.skymedia.SkyTimeline

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

val timelines: ConcurrentHashMap<Long, SkyTimeline> =
    ConcurrentHashMap<Long, SkyTimeline>()

fun timelineFromMap(map: HashMap<String, Any?>): Messages.NativeAddressMessage? {
    return Messages.NativeAddressMessage.fromMap(map)
}

/**
 * A null message or an unregistered address yields null.
 */
fun Messages.NativeAddressMessage?.findTimeline(): SkyTimeline? {
    if (this == null) {
        return null
    }
    return timelines[this.nativeAddress]
}
