// Stand-in for the Flutter renderer (not served; it is a renderer): hands out SurfaceTextures
// with ids, keeps each registered until its entry is released, and draws nothing.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import io.flutter.view.TextureRegistry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FlutterRenderer implements TextureRegistry {
    /**
     * Ids start at 1 here; Flutter's renderer counts from 0.
     */
    private final AtomicLong nextId = new AtomicLong(1);
    private final Set<Long> registered = ConcurrentHashMap.newKeySet();

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        final long id = nextId.getAndIncrement();
        final SurfaceTexture texture = new SurfaceTexture(0);
        registered.add(id);
        return new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                texture.release();
                registered.remove(id);
            }
        };
    }

    /** Whether the texture of [id] is registered: handed out and not yet released. */
    public boolean isRegistered(long id) {
        return registered.contains(id);
    }
}
