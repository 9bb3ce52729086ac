// Stand-in for the SkyMedia SDK (a renderer, not served): only the members this app calls. A
// timeline is read from its string as JSON: "duration" in seconds and the video's "width" and
// "height" in pixels. Snapshots are solid frames of that size; an export writes the timeline's
// string to the file after reporting its progress. Callbacks come from the SDK's own threads.
package com.yy.skymedia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONException;
import org.json.JSONObject;

public class SkyTimeline {
    public interface FrameCallback {
        void onFrame(SkyVideoFrame frame);
    }

    private static final AtomicLong nextAddress = new AtomicLong(0x10000);
    private static final ExecutorService renderThread = Executors.newSingleThreadExecutor();
    private static final int EXPORT_STEPS = 10;
    private static final int ERROR_CANCELLED = -2;
    private static final int ERROR_WRITE = -1;

    public final long nativeAddress = nextAddress.getAndIncrement();
    final double duration;
    private final int width;
    private final int height;
    private final String description;
    private volatile boolean destroyed;
    /** Where the player showing this timeline stands, in seconds. */
    volatile double currentTime;

    public SkyTimeline(String description) {
        try {
            JSONObject json = new JSONObject(description);
            duration = json.optDouble("duration", 0);
            width = json.optInt("width", 0);
            height = json.optInt("height", 0);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("not a timeline: " + description, e);
        }
        this.description = description;
    }

    public void destory() {
        destroyed = true;
    }

    private SkyVideoFrame frameAt(double time) {
        if (destroyed || width <= 0 || height <= 0 || time < 0 || time > duration) {
            return null;
        }
        return new SkyVideoFrame(width, height, 0x3366CCFF);
    }

    public void snapCurrentVideoAsync(FrameCallback callback) {
        renderThread.execute(() -> callback.onFrame(frameAt(currentTime)));
    }

    public void snapVideoAtTimeAsync(double time, FrameCallback callback) {
        renderThread.execute(() -> callback.onFrame(frameAt(time)));
    }

    public void exportVideoAsync(String path, SkyEncodingParams params, SkyEncodingCallback callback) {
        new Thread(() -> {
            for (int step = 1; step <= EXPORT_STEPS; step++) {
                if (destroyed || callback.shouldBeCancelled()) {
                    callback.onError(ERROR_CANCELLED);
                    return;
                }
                callback.onProgress(duration * step / EXPORT_STEPS, duration);
                try {
                    Thread.sleep(Math.max(params.notifyProgressInterval, 10));
                } catch (InterruptedException e) {
                    return;
                }
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(description.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                callback.onError(ERROR_WRITE);
                return;
            }
            callback.onFinish();
        }, "SkyTimeline-export").start();
    }
}
