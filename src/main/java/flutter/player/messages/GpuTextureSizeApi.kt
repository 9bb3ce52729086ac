/*
 * Answers the SkyMediaConfigApi query for the largest GPU texture size by wrapping the native
 * value in a LongValueMessage built from a map.
 */
package flutter.player.messages

import com.yy.skymedia.SkyApi

import io.flutter.plugin.common.BinaryMessenger

class GpuTextureSizeApi(private val binaryMessenger: BinaryMessenger) :
    Messages.SkyMediaConfigApi {
    override fun getMaxGPUTextureSize(): Messages.LongValueMessage? {
        val size = SkyApi.getMaxGPUTextureSize()
        val mapped = mapOf("value" to size)
        return Messages.LongValueMessage.fromMap(mapped)
    }
}
