/*
 * Stand-in for the okhttputils library's RequestCall: runs one okhttp3 call and hands its result
 * to the callback on the main thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Call call;

    public RequestCall(Request request) {
        call = OkHttpUtils.getClient().newCall(request);
    }

    public <T> void execute(final Callback<T> callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkHttpUtils.deliver(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    T result = callback.parseNetworkResponse(response, 0);
                    // A call cancelled before its result reaches the main thread counts as failed.
                    OkHttpUtils.deliver(() -> {
                        if (call.isCanceled()) callback.onError(call, new IOException("Canceled"), 0);
                        else callback.onResponse(result, 0);
                    });
                } catch (Exception e) {
                    OkHttpUtils.deliver(() -> callback.onError(call, e, 0));
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        call.cancel();
    }
}
