package flutter.player.messages

import com.yy.skymedia.SkyMediaPlayer
import io.flutter.view.TextureRegistry

/**
 * Pairs a player with the texture entry whose surface it renders into. Both are registered and
 * looked up under one id; surfaceCreated tells whether the player has been handed its surface.
 */
class PlayerHolder(
    val mediaPlayer: SkyMediaPlayer,
    val surfaceTextureEntry: TextureRegistry.SurfaceTextureEntry
) {
    var surfaceCreated = false
}
