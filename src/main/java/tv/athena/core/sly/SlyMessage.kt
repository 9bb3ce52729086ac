package tv.athena.core.sly

/**
 * Base type of every message posted through Sly.
 */
interface SlyMessage
