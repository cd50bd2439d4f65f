/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: only the
 * members this app calls, handing the work on to okhttp3 and delivering callbacks on the main
 * thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler delivery = new Handler(Looper.getMainLooper());

    public static OkHttpClient getClient() {
        return client;
    }

    public static void deliver(Runnable runnable) {
        delivery.post(runnable);
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private final Request.Builder builder = new Request.Builder();

        public GetBuilder url(String url) {
            builder.url(url);
            return this;
        }

        public GetBuilder tag(Object tag) {
            builder.tag(tag);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(builder.get().build());
        }
    }
}
