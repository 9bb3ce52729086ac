package codec;

import io.flutter.plugin.common.StandardMessageCodec;

/**
 * The codec the app's platform views decode their creation params with: Flutter's standard one.
 */
public final class DefaultCodec extends StandardMessageCodec {
    public static final DefaultCodec INSTANCE = new DefaultCodec();
}
