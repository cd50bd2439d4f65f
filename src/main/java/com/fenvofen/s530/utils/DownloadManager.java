/*
 * Moves files between the phone and the cam over HTTP through one OkHttp client, held by a
 * process-wide instance that get() creates on first use. downloadTxt fetches a URL into the app's
 * internal files folder and sendFile posts a local file while reporting bytes sent. Both calls
 * return at once because OkHttp runs them on its own threads. Each result or progress value is
 * captured there and handed to the main handler, so listener code never runs on OkHttp's threads.
 */
package com.fenvofen.s530.utils;

import android.os.Handler;
import android.os.Looper;

import com.fenvofen.s530.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Fetches files from and sends files to the cam over HTTP. Listeners are called on the main
 * thread.
 */
public class DownloadManager {

    private static DownloadManager downloadManager;
    /**
     * One client for every call, so its connection pool and dispatcher threads are shared.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * sendFile uses this for an upload: onDownloading receives the bytes sent so far and the body
     * length, and onDownloadSuccess receives the file that was sent.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress, long totalSize);

        void onDownloadFailed(Exception e);
    }

    public interface OnDownloadTxtListener {
        void onDownloadTxt(String filePath);

        void onDownloadFailed(Exception e);
    }

    /**
     * ProgressRequestBody calls this after each chunk with the running byte count and the body
     * length, which is -1 when unknown.
     */
    public interface OnUploadFileListener {
        void onUploadProgress(long bytesWritten, long contentLength);
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized DownloadManager get() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    /**
     * Saves the text file at url into the app's files folder and hands over its path.
     */
    public void downloadTxt(final String url, final OnDownloadTxtListener listener) {
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onDownloadFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The target is named after the last URL segment, so a later download of the same
                // name overwrites the earlier file.
                File file = new File(MyApp.context.getFilesDir(), DownloadFile.getNameFromUrl(url));
                // The response, body stream and file stream are closed in reverse order on every
                // path, including when the status check throws.
                try (Response r = response; InputStream in = r.body().byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    // A non-2xx reply becomes an IOException, so a 404 reaches onDownloadFailed as
                    // "HTTP 404", just as a network error does.
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    byte[] buf = new byte[8192];
                    // Copies 8 KB at a time until read returns -1 at the end of the body.
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                    mainHandler.post(() -> listener.onDownloadTxt(file.getAbsolutePath()));
                } catch (IOException e) {
                    mainHandler.post(() -> listener.onDownloadFailed(e));
                }
            }
        });
    }

    /**
     * Sends file to http://ip:port/fileName, reporting the bytes written so far.
     */
    public void sendFile(String fileName, final File file, String ip, int port, final OnDownloadListener listener) {
        // Each progress report is posted to the main thread. The written count is narrowed to int,
        // which holds it only up to 2,147,483,647 bytes.
        RequestBody body = ProgressHelper.addProgressRequestListener(
                RequestBody.create(MediaType.parse("application/octet-stream"), file),
                (written, total) -> mainHandler.post(() -> listener.onDownloading((int) written, total)));
        Request request = new Request.Builder().url("http://" + ip + ":" + port + "/" + fileName).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onDownloadFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status is read and the response closed on OkHttp's thread before posting, so
                // the connection is released and the main thread never touches the response.
                boolean ok = response.isSuccessful();
                int code = response.code();
                response.close();
                mainHandler.post(() -> {
                    if (ok) {
                        listener.onDownloadSuccess(file);
                    } else {
                        listener.onDownloadFailed(new IOException("HTTP " + code));
                    }
                });
            }
        });
    }
}
