/*
 * Plain stand-in for ijkplayer's native player: it decodes and draws nothing. It keeps the surface
 * holder it is given, takes the path, reports prepared and video-rendering-start, completes a file
 * after PLAY_MILLIS (a live rtsp stream has no end) and releases.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final long PLAY_MILLIS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private SurfaceHolder display;
    private OnPreparedListener onPrepared;
    private OnInfoListener onInfo;
    private OnCompletionListener onCompletion;

    @Override
    public void setDisplay(SurfaceHolder sh) {
        display = sh;
    }

    @Override
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        this.path = path;
    }

    @Override
    public void prepareAsync() {
        handler.post(() -> {
            if (path != null && onPrepared != null) onPrepared.onPrepared(this);
        });
    }

    @Override
    public void start() {
        handler.post(() -> {
            if (path != null && onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        });
        if (path != null && !path.startsWith("rtsp:")) {
            handler.postDelayed(() -> {
                if (path != null && onCompletion != null) onCompletion.onCompletion(this);
            }, PLAY_MILLIS);
        }
    }

    @Override
    public void release() {
        path = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }
}
