/*
 * Wraps an OkHttp RequestBody in a ProgressRequestBody so that the upload reports to the given
 * listener.
 */
package com.fenvofen.s530.utils;

import okhttp3.RequestBody;

public class ProgressHelper {

    public static ProgressRequestBody addProgressRequestListener(
            RequestBody requestBody, DownloadManager.OnUploadFileListener progressRequestListener) {
        return new ProgressRequestBody(requestBody,  progressRequestListener);
    }
}
