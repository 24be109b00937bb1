/*
 * Sends analytics payloads to a server over HTTP with OkHttp. A lazily created shared instance
 * holds one client with 15-second connect, write and read timeouts. doRequestAsync wraps the
 * payload in a form field named "data", POSTs it to the static BASE_URL, and reports failures
 * through the given callback on OkHttp's background thread. BASE_URL must hold a valid http or
 * https address before any request is built, because Request.Builder.url rejects an empty or
 * malformed one.
 */
package com.lorlaren.analyticslib.net;

import android.util.Log;

import com.lorlaren.analyticslib.GenerateAnalyzeData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp3网络请求工具类
 * 网络请求
 * <p>
 * 支持异步请求
 */

public class OkHttpUtil {
    private static String TAG = "OkHttpUtil";
    /**
     * This is public and mutable, and it is read each time a request is built, so a change only
     * affects requests made afterwards.
     */
    public static String BASE_URL = "";
    private static OkHttpUtil okHttpUtil;
    public OkHttpClient okHttpClient;
    /**
     * The value is in milliseconds: 15 * 1000 = 15000 ms, or 15 seconds, applied separately to the
     * connect, write and read phases.
     */
    public static final int TIMEOUT = 15 * 1000;

    public OkHttpUtil() {
        okHttpClient = new OkHttpClient();
        // newBuilder starts from the default client's settings, and build returns a new client
        // that replaces the one just created.
        okHttpClient = okHttpClient.newBuilder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static OkHttpUtil getInstance() {
        if (okHttpUtil == null) {
            synchronized (OkHttpUtil.class) {
                if (okHttpUtil == null) {
                    okHttpUtil = new OkHttpUtil();
                }
            }
        }
        return okHttpUtil;
    }

    /**
     * 异步
     *
     * @param analyze
     */

    public void doRequestAsync(String analyze, final GenerateAnalyzeData.AnalyzeCallBack analyzeCallBack) {
        // FormBody form-encodes the value, so the payload is sent as an
        // application/x-www-form-urlencoded body with the key "data".
        FormBody formBody = new FormBody.Builder()
                .add("data", analyze)
                .build();
        Request request = new Request.Builder()
                .url(BASE_URL)
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        Log.e(TAG, "analyze:" + analyze);
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, not the Android
        // main thread, so AnalyzeCallBack must not touch views directly.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println(e.toString());
                analyzeCallBack.fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only HTTP 200 counts as success; any other status, including other 2xx codes,
                // calls fail(). On 200 the body is read in full and printed, which consumes it.
                if (null != response && 200 == response.code()) {
                    System.out.println(response.body().string());
                } else {
                    analyzeCallBack.fail();
                }
            }
        });
    }

    /**
     * Builds a GET-style address with the payload URL-encoded as UTF-8 in the data query
     * parameter. It returns null if the encoding throws.
     */
    private String getLink(String analyze) {
        String analyzeRequestUrl = null;
        try {
            analyzeRequestUrl = BASE_URL + "?data=" + URLEncoder.encode(analyze, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return analyzeRequestUrl;
    }
}
