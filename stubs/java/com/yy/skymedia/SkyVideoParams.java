// Stand-in for the SkyMedia SDK (a renderer, not served): only the members this app calls.
package com.yy.skymedia;

public class SkyVideoParams {
    public int width;
    public int height;
    public double frameRate;
    public int scaleMode;
}
