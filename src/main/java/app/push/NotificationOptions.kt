package app.push

/**
 * Exposed through PushConfig.options; no value range is enforced here.
 */
interface NotificationOptions {
    val isSoundEnabled: Boolean
    val isVibrationEnabled: Boolean
    val priority: Int
}
