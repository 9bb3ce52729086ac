package app.push

import android.content.Context

/**
 * Every member is non-null, so an implementation must supply each one, including token and appKey.
 */
interface PushConfig {
    val context: Context
    val badgeCount: Int
    val channelId: Int
    val retryCount: Int
    val isAutoCancel: Boolean
    val appKey: String
    val isDebug: Boolean
    val timeout: Int
    val callback: PushCallback
    val store: KeyValueStore
    val profileProvider: ProfileProvider
    val token: String
    val eventReporter: EventReporter
    val fileProvider: FileProvider
    val screenPushHandler: ScreenPushHandler
    val options: NotificationOptions
    val userProfile: PushActionHandler
}
