/*
 * Wraps one shared OkHttpClient, with a 10 second connect timeout, behind a lazily created
 * singleton. Each get call becomes an asynchronous request whose result reaches a TBHttpResponse.
 */
package com.dorraria.wkimtiandroid.webapi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP 请求管理: OkHttp 的异步请求, 结果经 TBHttpResponse 在 OkHttp 的工作线程上返回
 */
public class TBHttpsManager {
    private static TBHttpsManager sInstance = null;
    private final OkHttpClient mOkHttpClient;

    private TBHttpsManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one client.
     */
    public static synchronized TBHttpsManager getInstance() {
        if (null == sInstance) {
            sInstance = new TBHttpsManager();
        }
        return sInstance;
    }

    /**
     * 异步 GET; 返回的 Call 可用于取消请求
     */
    public Call get(String url, final TBHttpResponse httpResponse) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (null == httpUrl) {
            // An unparsable URL fails synchronously on the caller's thread with a null Call, and
            // the method returns null.
            httpResponse.onFailure(null, new IOException("invalid url: " + url));
            return null;
        }
        Call call = mOkHttpClient.newCall(new Request.Builder().url(httpUrl).get().build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                httpResponse.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any HTTP response arrives here, including error status codes; the receiver owns
                // the Response and must close it.
                httpResponse.onSuccess(call, response);
            }
        });
        return call;
    }
}
