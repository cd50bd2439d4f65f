/*
 * Wraps an IjkMediaPlayer around a full-size SurfaceView. The surface callbacks and setVideoPath
 * share mSurfaceHolder so whichever comes second attaches the display: a player made before the
 * surface appears gets it in surfaceCreated, one made after gets it at once. Listeners are read
 * when events fire, so they may be set before or after setVideoPath.
 */
package com.fenvofen.s530.ijkmedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video surface driven by an IjkMediaPlayer. A new player is built for each setVideoPath and
 * started once prepared; release drops it, after which the view counts as idle. The player draws
 * into the surface while the surface exists.
 */
public class IjkVideoView extends FrameLayout implements IVideoView {

    private IMediaPlayer mMediaPlayer;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private OnMediaInfoVideoRenderingListener mOnRenderingListener;
    private SurfaceHolder mSurfaceHolder;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                // Detaching on destroy stops the player drawing into a surface that is gone;
                // playback itself is not stopped.
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setVideoPath(String path) {
        // Frees any earlier player first, so one view never holds two players.
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        // Playback starts by itself as soon as asynchronous preparation finishes.
        mMediaPlayer.setOnPreparedListener(IMediaPlayer::start);
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mOnRenderingListener != null) {
                mOnRenderingListener.onMediaInfoVideoRenderingStart(mp);
            }
            // Returning true marks every info event as handled.
            return true;
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
        });
        if (mSurfaceHolder != null) mMediaPlayer.setDisplay(mSurfaceHolder);
        try {
            mMediaPlayer.setDataSource(path);
            // prepareAsync returns at once; the prepared listener above starts playback later.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release(boolean clearTargetState) {
        // With no player present this does nothing.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean isPlayerIdle() {
        // Idle means no player object, whether never created or already released.
        return mMediaPlayer == null;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnMediaInfoVideoRenderingListener(OnMediaInfoVideoRenderingListener listener) {
        mOnRenderingListener = listener;
    }
}
