// Stand-in for the SkyMedia SDK (a renderer, not served): a frame is one solid colour, since the
// stand-in draws nothing.
package com.yy.skymedia;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SkyVideoFrame {
    public final int width;
    public final int height;
    private ByteBuffer data;

    SkyVideoFrame(int width, int height, int rgba) {
        this.width = width;
        this.height = height;
        data = ByteBuffer.allocate(width * height * 4);
        while (data.hasRemaining()) {
            data.putInt(rgba);
        }
        data.rewind();
    }

    public Buffer getRGBA8Data() {
        if (data == null) {
            throw new IllegalStateException("frame released");
        }
        return data;
    }

    public void release() {
        data = null;
    }
}
