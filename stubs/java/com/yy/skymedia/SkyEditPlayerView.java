// Stand-in for the SkyMedia SDK (a renderer, not served): only the members this app calls. The
// editor's preview view draws nothing; it plays its timeline on a SkyMediaPlayer and reports its
// surface's life as the view is attached, sized and detached.
package com.yy.skymedia;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.View;

public class SkyEditPlayerView extends View {
    public enum PlayState { IDLE, PLAYING, PAUSED, STOPPED }

    public interface OnPlayStateListener {
        void onPlayStateChanged(SkyEditPlayerView view, PlayState state);
    }

    public interface OnCompletionListener {
        void onCompletion(SkyEditPlayerView view);
    }

    public interface OnSurfaceHolderCallback {
        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void surfaceCreated(SurfaceHolder holder);

        void surfaceDestroyed(SurfaceHolder holder);
    }

    /** Times the timeline plays; below zero, for ever. */
    public int numberOfLoops = 1;
    public OnPlayStateListener onPlayStateListener;
    public OnCompletionListener onCompletionListener;
    public OnSurfaceHolderCallback onSurfaceHolderCallback;
    private final SkyMediaPlayer player = new SkyMediaPlayer();

    public SkyEditPlayerView(Context context) {
        super(context);
        player.onPlayerListener = new SkyMediaPlayer.OnPlayerListener() {
            @Override
            public void onPlayProgress(SkyMediaPlayer p, double currentTime, double totalTime) {
            }

            @Override
            public void onPlayStateChanged(SkyMediaPlayer p, SkyMediaPlayer.PlayState from, SkyMediaPlayer.PlayState to) {
                if (onPlayStateListener != null) {
                    onPlayStateListener.onPlayStateChanged(SkyEditPlayerView.this, PlayState.values()[to.ordinal()]);
                }
            }

            @Override
            public void onRenderFrameFinish(SkyMediaPlayer p) {
            }

            @Override
            public void onPlayFinish(SkyMediaPlayer p) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(SkyEditPlayerView.this);
                }
            }
        };
    }

    public void attachTimeline(SkyTimeline timeline) {
        player.attachTimeline(timeline, null);
    }

    public void seek(double time) {
        player.seek(time, true);
    }

    public void play() {
        player.setNumberOfLoops(numberOfLoops);
        player.play();
    }

    public void destroy() {
        player.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceCreated(null);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceChanged(null, PixelFormat.RGBA_8888, width, height);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceDestroyed(null);
        }
        super.onDetachedFromWindow();
    }
}
