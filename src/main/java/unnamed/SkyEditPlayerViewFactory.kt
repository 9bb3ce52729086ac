package unnamed

import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class SkyEditPlayerViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // Throws NullPointerException if Flutter passes a null context; args arrive already
        // decoded by StandardMessageCodec.
        return SkyEditPlayerPlatformView(context!!, viewId, args)
    }

    companion object {

    }

}
