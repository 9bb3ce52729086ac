// Stand-in for the Flutter embedding (not served): a method call is the list [method, arguments],
// a success envelope [0, result] and an error envelope [1, code, message, details], each written
// with StandardMessageCodec.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(StandardMessageCodec.INSTANCE);

    private final StandardMessageCodec messageCodec;

    public StandardMethodCodec(StandardMessageCodec messageCodec) {
        this.messageCodec = messageCodec;
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall call) {
        // Flutter writes the method and its arguments as two values in a row, not as one list.
        return messageCodec.encodeMessage(Arrays.asList(call.method, call.arguments));
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer call) {
        Object value = messageCodec.decodeMessage(call);
        if (value instanceof List && ((List<?>) value).size() == 2 && ((List<?>) value).get(0) instanceof String) {
            List<?> parts = (List<?>) value;
            return new MethodCall((String) parts.get(0), parts.get(1));
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        // Flutter writes the status 0 or 1 as a raw byte ahead of the values, not as a list
        // element.
        return messageCodec.encodeMessage(Arrays.asList(0, result));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return messageCodec.encodeMessage(Arrays.asList(1, code, message, details));
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        List<?> parts = (List<?>) messageCodec.decodeMessage(envelope);
        if (Integer.valueOf(0).equals(parts.get(0))) {
            return parts.get(1);
        }
        throw new FlutterException((String) parts.get(1), (String) parts.get(2), parts.get(3));
    }
}
