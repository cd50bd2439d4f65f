/*
 * Lets screens load a path, release the player, check for idleness, and be told when playback ends
 * or video first renders.
 */
package com.fenvofen.s530.ijkmedia;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view that plays one path through an IMediaPlayer.
 */
public interface IVideoView {

    void setVideoPath(String path);

    void release(boolean clearTargetState);

    boolean isPlayerIdle();

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOnMediaInfoVideoRenderingListener(OnMediaInfoVideoRenderingListener listener);

    interface OnMediaInfoVideoRenderingListener {
        void onMediaInfoVideoRenderingStart(IMediaPlayer mp);
    }
}
