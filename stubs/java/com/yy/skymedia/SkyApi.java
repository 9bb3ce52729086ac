// Stand-in for the SkyMedia SDK (a renderer, not served): only the members this app calls.
package com.yy.skymedia;

public final class SkyApi {
    /** The stand-in's device takes textures up to this many pixels a side. */
    private static final int MAX_TEXTURE_SIZE = 4096;

    private SkyApi() {
    }

    public static int getMaxGPUTextureSize() {
        return MAX_TEXTURE_SIZE;
    }
}
