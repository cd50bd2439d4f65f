/*
 * Background task that produces a thumbnail Bitmap for a DvrFile and caches it under the path
 * string. dvrFile.offset picks the source: a negative value uses the bitmap passed to the
 * constructor, a positive value downloads a raw frame range over HTTP and converts it, and zero
 * decodes a frame with FFmpegMediaMetadataRetriever and scales it. The result, which may be null,
 * goes to the callback on the UI thread.
 */
package com.fenvofen.s530.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.fenvofen.dvrlib.data.DvrFile;
import com.fenvofen.s530.MyApp;
import com.fenvofen.s530.cache.DoubleBitmapCache;
import com.fenvofen.s530.http.HttpDown;
import com.fenvofen.s530.utils.BitmapTools;

import java.util.HashMap;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class DvrVideoBitmapTask extends AsyncTask<String, Bitmap, Bitmap> {
    private static int smallImageWidth = 192;
    private static int smallImageHeight = 90;
    /**
     * Byte count of one raw frame: 192 * 90 * 2 = 34560, a Y plane followed by an interleaved UV
     * plane of the same size, as rawByteArray2RGBABitmap2 reads it.
     */
    private static int smallImageSize = smallImageWidth * smallImageHeight * 2;
    private DvrFile dvrFile;
    private Bitmap mBitmap;
    private DvrVideoBitmapCallBack mDvrVideoBitmapCallBack;

    public DvrVideoBitmapTask(DvrFile dvrFile, Bitmap bitmap, DvrVideoBitmapCallBack callBack) {
        this.dvrFile = dvrFile;
        this.mBitmap = bitmap;
        this.mDvrVideoBitmapCallBack = callBack;
    }

    public interface DvrVideoBitmapCallBack {
        void onPostExecute(Bitmap bmp);
    }

    @Override
    protected Bitmap doInBackground(String... path) {
        Bitmap bitmap = null;
        try {
            // Only the first argument is used; it is both the source location and the cache key.
            String key = path[0];
            if (dvrFile.offset < 0) {

                bitmap = mBitmap;
            } else if (dvrFile.offset > 0) {

                byte[] dataB = HttpDown.downRange(key, dvrFile.offset, smallImageSize);
                if (dataB != null) {
                    // A short or failed read leaves bitmap null rather than decoding a partial
                    // frame.
                    if (smallImageSize == dataB.length) {
                        bitmap = BitmapTools.rawByteArray2RGBABitmap2(dataB, smallImageWidth, smallImageHeight);
                    }
                }
            } else {

                FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
                try {
                    // Any decode failure is logged and leaves bitmap null; release in finally
                    // frees the retriever either way.
                    mmr.setDataSource(path[0], new HashMap<String, String>());
                    bitmap = mmr.getFrameAtTime();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (RuntimeException e2) {
                    e2.printStackTrace();
                } finally {
                    mmr.release();
                }
                if (bitmap != null) {
                    // Frames decoded this way are scaled to the 192x90 thumbnail size.
                    bitmap = BitmapTools.zoomImg(bitmap, smallImageWidth, smallImageHeight);
                }
            }
            if (bitmap != null)
                DoubleBitmapCache.getInstance(MyApp.context).put(key, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // This also runs when bitmap is null, so the callback must handle null.
        mDvrVideoBitmapCallBack.onPostExecute(bitmap);
    }

    @Override
    protected void onCancelled() {
        // After a cancel, AsyncTask calls this instead of onPostExecute, so the callback is never
        // told.
        super.onCancelled();

    }
}
