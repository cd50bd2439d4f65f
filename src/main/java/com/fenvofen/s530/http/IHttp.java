/*
 * Declares GET, form POST and JSON POST calls that report through an HttpResult callback, plus a
 * disk-cache read by key and cancellation of requests grouped by a tag object.
 */
package com.fenvofen.s530.http;

import java.util.Map;

public interface IHttp {

    //定义抽象方法处理网络请求
    void getString(String url, Object object, HttpResult callback);

    //缓存方法
    String readDiskCache(String key);

    void postString(String url, Map<String, String> params, Object tag, HttpResult callback);

    void postJson(String url, String params, Object tag, HttpResult callback);

    //抽象回调接口
    interface HttpResult {
        //回调成功
        void succeed(Object o);

        //回调失败
        void failed(Object o);
    }

    void cancelAll(Object tag);
}
