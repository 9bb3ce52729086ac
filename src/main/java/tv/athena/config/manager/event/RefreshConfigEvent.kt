package tv.athena.config.manager.event

import tv.athena.core.sly.SlyMessage

/**
 * Asks every config provider to pull its configs again.
 */
class RefreshConfigEvent : SlyMessage
