// Stand-in for the SkyMedia SDK (a renderer, not served): only the members this app calls.
package com.yy.skymedia;

public class SkyEncodingParams {
    public boolean isVideoEnabled;
    public boolean isVideoHardencode;
    public long videoBitRate;
    public SkyVideoParams videoParams = new SkyVideoParams();
    public boolean isAudioEnabled;
    public long audioBitRate;
    public SkyAudioParams audioParams = new SkyAudioParams();
    public int durationMode;
    public int notifyProgressInterval;
}
