package flutter.player.messages

import com.yy.skymedia.SkyApi

import q6.d_2

class GpuTextureSizeApi(private val binaryMessenger: d_2) :
    PigeonMessages.ValueProvider {
    /**
     * Wraps the size in a map under key value, the form fromMap reads.
     */
    override fun getValue(): PigeonMessages.LongValueMessage {
        val size = SkyApi.getMaxGPUTextureSize()
        val mapped = mapOf("value" to size)
        val ret = PigeonMessages.LongValueMessage.fromMap(mapped)

        return ret
    }
}
