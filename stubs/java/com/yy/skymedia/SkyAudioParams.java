// Stand-in for the SkyMedia SDK (a renderer, not served): only the members this app calls.
package com.yy.skymedia;

public class SkyAudioParams {
    public int format;
    public int channelCount;
    public int sampleRate;
}
