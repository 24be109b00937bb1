package com.lorlaren.analyticslib.net;

import android.util.Log;

import com.lorlaren.analyticslib.GenerateAnalyzeData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.ab;
import okhttp3.ad;
import okhttp3.af;
import okhttp3.f;
import okhttp3.g;
import okhttp3.u;

/**
 * okhttp3网络请求工具类
 * 网络请求
 * <p>
 * 支持异步请求
 */

public class OkHttpUtil {
    private static String TAG = "OkHttpUtil";
    public static String BASE_URL = "";
    private static OkHttpUtil okHttpUtil;
    public ab okHttpClient;
    public static final int TIMEOUT = 15 * 1000;

    public OkHttpUtil() {
        okHttpClient = new ab();
        okHttpClient = okHttpClient.B()
                .a(15 * 1000, TimeUnit.MILLISECONDS)
                .c(15 * 1000, TimeUnit.MILLISECONDS)
                .b(15 * 1000, TimeUnit.MILLISECONDS)
                .B();
    }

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
        u formBody = new u.a()
                .a("data", analyze)
                .a();
        ad request = new ad.a()
                .a(BASE_URL)
                .a(formBody)
                .a();
        f call = okHttpClient.a(request);
        Log.e(TAG, "analyze:" + analyze);
        call.a(new g() {

            @Override
            public void onFailure(f call, IOException e) {
                System.out.println(e.toString());
                analyzeCallBack.fail();
            }

            @Override
            public void onResponse(f call, af response) throws IOException {

                if (null != response && 200 == response.g()) {
                    System.out.println(response.j().string());
                } else {
                    analyzeCallBack.fail();
                }
            }
        });
    }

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
