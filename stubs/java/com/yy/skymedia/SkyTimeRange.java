// Stand-in for the SkyMedia SDK (a renderer, not served): only the members this app calls.
package com.yy.skymedia;

/** A span of a timeline in seconds; an end below zero means the timeline's end. */
public class SkyTimeRange {
    public double beginTime;
    public double endTime = -1;
}
