// Stand-in for the SkyMedia SDK (a renderer, not served): only the members this app calls. It draws
// nothing; it keeps what the calls set and plays its timeline's range on a clock of the main
// looper, telling its listener of progress, state, drawn frames and the end as the player would.
package com.yy.skymedia;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class SkyMediaPlayer {
    public enum PlayState { IDLE, PLAYING, PAUSED, STOPPED }

    public interface OnPlayerListener {
        void onPlayProgress(SkyMediaPlayer player, double currentTime, double totalTime);

        void onPlayStateChanged(SkyMediaPlayer player, PlayState fromState, PlayState toState);

        void onRenderFrameFinish(SkyMediaPlayer player);

        void onPlayFinish(SkyMediaPlayer player);
    }

    /** One frame of the clock, 25 frames a second. */
    private static final long FRAME_MS = 40;

    public OnPlayerListener onPlayerListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private SkyTimeline timeline;
    private Surface surface;
    private PlayState state = PlayState.IDLE;
    private double currentTime;
    private SkyTimeRange range = new SkyTimeRange();
    /** Times the range plays; below zero, for ever. */
    private int numberOfLoops = 1;
    private int loopsPlayed;
    private int durationMode;
    private boolean autoRedraw;

    public void attachTimeline(SkyTimeline timeline, Runnable onAttached) {
        this.timeline = timeline;
        moveTo(rangeBegin());
        if (onAttached != null) {
            onAttached.run();
        }
    }

    public void detachTimeline() {
        handler.removeCallbacks(tick);
        timeline = null;
        setState(PlayState.IDLE);
    }

    public void surfaceChanged(Surface surface, int width, int height) {
        this.surface = surface;
    }

    public void surfaceSizeChanged(int width, int height) {
    }

    public void setPlayRange(SkyTimeRange range) {
        this.range = range;
        moveTo(Math.min(Math.max(currentTime, rangeBegin()), rangeEnd()));
    }

    public void setNumberOfLoops(int numberOfLoops) {
        this.numberOfLoops = numberOfLoops;
    }

    public void setDurationMode(int durationMode) {
        this.durationMode = durationMode;
    }

    public void setAutoRedrawWhenTimelineChanged(boolean autoRedraw) {
        this.autoRedraw = autoRedraw;
    }

    public boolean getAutoRedrawWhenTimelineChanged() {
        return autoRedraw;
    }

    public boolean isPlaying() {
        return state == PlayState.PLAYING;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public void play() {
        if (timeline == null || state == PlayState.PLAYING) {
            return;
        }
        if (state != PlayState.PAUSED) {
            loopsPlayed = 0;
            if (currentTime >= rangeEnd()) {
                moveTo(rangeBegin());
            }
        }
        setState(PlayState.PLAYING);
        handler.postDelayed(tick, FRAME_MS);
    }

    public void pause() {
        if (state == PlayState.PLAYING) {
            handler.removeCallbacks(tick);
            setState(PlayState.PAUSED);
        }
    }

    public void reset() {
        handler.removeCallbacks(tick);
        moveTo(rangeBegin());
        setState(PlayState.IDLE);
    }

    public void seek(double time, boolean draw) {
        moveTo(Math.min(Math.max(time, 0), duration()));
        if (draw) {
            redrawLastFrame();
        }
    }

    public void redrawLastFrame() {
        if (timeline != null && surface != null && onPlayerListener != null) {
            onPlayerListener.onRenderFrameFinish(this);
        }
    }

    public void destroy() {
        reset();
        timeline = null;
        onPlayerListener = null;
    }

    private void tick() {
        double next = currentTime + FRAME_MS / 1000.0;
        if (next < rangeEnd()) {
            moveTo(next);
            progress();
            handler.postDelayed(tick, FRAME_MS);
            return;
        }
        moveTo(rangeEnd());
        progress();
        loopsPlayed++;
        if (numberOfLoops < 0 || loopsPlayed < numberOfLoops) {
            moveTo(rangeBegin());
            handler.postDelayed(tick, FRAME_MS);
            return;
        }
        setState(PlayState.STOPPED);
        if (onPlayerListener != null) {
            onPlayerListener.onPlayFinish(this);
        }
    }

    private void progress() {
        if (onPlayerListener != null) {
            onPlayerListener.onPlayProgress(this, currentTime, duration());
        }
    }

    private void moveTo(double time) {
        currentTime = time;
        if (timeline != null) {
            timeline.currentTime = time;
        }
    }

    private void setState(PlayState to) {
        PlayState from = state;
        state = to;
        if (from != to && onPlayerListener != null) {
            onPlayerListener.onPlayStateChanged(this, from, to);
        }
    }

    private double duration() {
        return timeline == null ? 0 : timeline.duration;
    }

    private double rangeBegin() {
        return Math.min(Math.max(range.beginTime, 0), duration());
    }

    private double rangeEnd() {
        return range.endTime < 0 ? duration() : Math.min(range.endTime, duration());
    }
}
