/*
 * hadChanged needs both an exact code match and the key in the list; the same key under another
 * code gives false.
 */
package tv.athena.config.manager.event

import tv.athena.core.sly.SlyMessage

/**
 * Posted when a config pull changes, adds or removes keys of a business code.
 */
class ConfigChangedEvent(val bssCode: String, val changedKeys: List<String>) : SlyMessage {
    fun hadChanged(bssCode: String, key: String): Boolean = this.bssCode == bssCode && changedKeys.contains(key)
}
