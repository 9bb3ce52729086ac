package unnamed

import android.content.Context
import codec.DefaultCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class SkyEditPlayerViewFactory : PlatformViewFactory(DefaultCodec.INSTANCE) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // Throws NullPointerException if Flutter passes a null context; args arrive already
        // decoded by DefaultCodec.
        return SkyEditPlayerPlatformView(context!!, viewId, args)
    }

    companion object {

    }

}
