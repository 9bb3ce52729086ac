/*
 * EngineHolder.prepare calls registerChannels once per channel, passing the engine's Dart executor
 * as the messenger.
 */
package engine

import io.flutter.plugin.common.BinaryMessenger

/**
 * An app channel that registers its method channels on the engine's messenger.
 */
interface ChannelPlugin {
    fun registerChannels(binaryMessenger: BinaryMessenger)
}
