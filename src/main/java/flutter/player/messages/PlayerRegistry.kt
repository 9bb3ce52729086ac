/*
 * Process-wide store mapping player ids to holders, with lookups in both directions; currentId
 * holds the last id handed out.
 */
package flutter.player.messages

import com.yy.skymedia.SkyMediaPlayer
import flutter.player.messages.Messages.TargetMessage
import java.util.concurrent.ConcurrentHashMap

object PlayerRegistry {
    val players = ConcurrentHashMap<Long, PlayerHolder>()
    var currentId = 0L

    /**
     * A linear scan over all players using equality; a null player, or one already removed, gives
     * null.
     */
    fun findPlayerId(player: SkyMediaPlayer?): TargetMessage? {
        if (player == null) {
            return null
        }
        for ((id, holder) in players) {
            if (holder.mediaPlayer == player) {
                return TargetMessage().apply { this.id = id }
            }
        }
        return null
    }

    fun getPlayer(message: TargetMessage?): PlayerHolder? {
        return message?.let { players[it.id] }
    }
}
