/*
 * OkHttp interceptor that rebuilds each form-encoded request body with device, app and login
 * fields appended, plus a sign field computed over the result. Multipart bodies are reattached
 * unchanged, and other requests proceed as built. Field values come from static RunTimeConstant
 * state, initialised lazily, and from LoginUtil and ImeiUtils. getSign sorts name=value pairs,
 * prefixes a key and a shifted timestamp, and MD5-hashes the decoded string.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.newBiz.ImeiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHeaderInterceptor implements Interceptor {
    /**
     * Used to initialise RunTimeConstant and to read the stored login data.
     */
    private Context context;

    public HttpHeaderInterceptor(Context context) {
        super();
        this.context = context;
    }

    private String getSign(FormBody reqBody) {
        List<String> keys = new ArrayList<String>();
        // Leaves any existing sign field, and the field encoded as user_update_img, out of the
        // hash. Every other field becomes name=value using decoded names and values.
        for (int i = 0; i < reqBody.size(); i++) {
            if (!reqBody.name(i).equals("sign") && !reqBody.encodedName(i).equals("user_update_img"))
                keys.add(String.format("%s=%s", reqBody.name(i), reqBody.value(i)));
        }
        // Plain string ordering makes the signature independent of the order in which fields were
        // added.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String object1, String object2) {
                return object1.compareTo(object2);
            }
        });
        // Adds SYNCH_TIMESTAMP to the current millis, converts to seconds and adds 15. For
        // example, 1000000 ms with a zero offset gives 1000 + 15 = 1015.
        long time = System.currentTimeMillis() + RunTimeConstant.SYNCH_TIMESTAMP;
        time = time / 1000L + 15;
        String source = RunTimeConstant.SIGN_KEY + "&" + time + "&"
                + join(keys.toArray(), "&");
        JLog.e("MESSAGE", "SIGN=====" + time + "&" + join(keys.toArray(), "&"));
        // The result is chars 12 to 19 of the 32-char MD5 hex followed by the decimal seconds
        // value. The source always contains "&", so encrypt never sees blank input here.
        String sign = EncryptUtil.encrypt(Uri.decode(source), "MD5");
        return sign.substring(12, 20) + time;
    }

    public static String join(Object[] objects, String separator) {
        if (objects == null) {
            return null;
        }
        return join(objects, separator, 0, objects.length);
    }

    /**
     * Joins indices start to end - 1 with the delimiter between them. Null entries add nothing but
     * are still separated, and an empty or reversed range returns "". The 16-chars-per-element
     * figure only presizes the buffer.
     */
    public static String join(Object[] values, String delimiter, int start,
                              int end) {
        if (values == null) {
            return null;
        }
        if (delimiter == null) {
            delimiter = "";
        }
        int bufSize = (end - start);
        if (bufSize <= 0) {
            return "";
        }
        bufSize *= 16;
        StringBuilder buf = new StringBuilder(bufSize);
        for (int i = start; i < end; i++) {
            if (i > start) {
                buf.append(delimiter);
            }
            if (values[i] != null) {
                buf.append(values[i]);
            }
        }
        return buf.toString();
    }

    /**
     * Returns an empty string when no login result is stored or reading it throws.
     */
    public String getAppToken() {
        String token = "";
        try {
            LoginResult loginResult = LoginUtil.getLoginResult(context);
            if (loginResult != null)
                token = loginResult.getAuth_token();
        } catch (Exception e) {
            JLog.e("RequestParams getAppToken", e.toString());
        }
        return token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // RunTimeConstant.init runs whenever flagCleanMemoryObj is null, before any of its fields
        // are read below.
        if (RunTimeConstant.flagCleanMemoryObj == null) {
            RunTimeConstant.init(context);
        }
        Request.Builder requestBuilder = request.newBuilder();
        if (request.body() instanceof FormBody) {
            // A built FormBody cannot be changed, so its fields are copied into a new builder
            // before more are added. Duplicate names are kept.
            FormBody.Builder newBuilder = new FormBody.Builder();
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                newBuilder.add(form.name(i), form.value(i));
            }
            if (RunTimeConstant.DEVICE_IMEI != null) {
                newBuilder.add("imei", RunTimeConstant.DEVICE_IMEI);
            }

            if (RunTimeConstant.DEVICE_ANDROIDID != null) {
                newBuilder.add("android_id", RunTimeConstant.DEVICE_ANDROIDID);
            }

            if (RunTimeConstant.ANDROID_MAC_ID != null) {
                newBuilder.add("wlan_address", RunTimeConstant.ANDROID_MAC_ID);
            }

            if (RunTimeConstant.APP_IDENTIFIER != null) {
                newBuilder.add("app_identifier", RunTimeConstant.APP_IDENTIFIER);
            }

            if (RunTimeConstant.V != null) {
                newBuilder.add("app_version", RunTimeConstant.V);
            }

            if (RunTimeConstant.SERVER_VERSION != null) {
                newBuilder.add("app_server_version", RunTimeConstant.SERVER_VERSION);
            }

            if (RunTimeConstant.DEVICE_MODEL != null) {
                newBuilder.add("device_model", RunTimeConstant.DEVICE_MODEL);
            }

            if (RunTimeConstant.ROM_NAME != null) {
                newBuilder.add("system_name", RunTimeConstant.ROM_NAME);
            }

            if (RunTimeConstant.ROM_VERSION != null) {
                newBuilder.add("system_version", RunTimeConstant.ROM_VERSION);
            }

            if (RunTimeConstant.MAC_OS != null) {
                newBuilder.add("os_name", RunTimeConstant.MAC_OS);
            }

            if (RunTimeConstant.MAC_OS_V != null) {
                newBuilder.add("os_version", RunTimeConstant.MAC_OS_V);
            }

            if (RunTimeConstant.NET_TYPE != null) {
                newBuilder.add("net_type", RunTimeConstant.NET_TYPE);
            }

            if (RunTimeConstant.APP_NAME != null) {
                newBuilder.add("app_name", RunTimeConstant.APP_NAME);
            }

            // 用户UID
            if (!TextUtils.isEmpty(LoginUtil.getUserId(context))) {
                newBuilder.add("wj_uid", LoginUtil.getUserId(context));
            }
            // ANDROID_MAC_ID is sent under two names, wlan_address and android_mac_id.
            if (RunTimeConstant.ANDROID_MAC_ID != null) {
                newBuilder.add("android_mac_id", RunTimeConstant.ANDROID_MAC_ID);
            }
            if (!TextUtils.isEmpty(ImeiUtils.getImeiAndSystem())) {
                newBuilder.add("device_uuid", ImeiUtils.getImeiAndSystem());
            }
            if (!TextUtils.isEmpty(getAppToken())) {
                newBuilder.add("auth_token", getAppToken());
            }
            // Sign is computed last, over a built copy that already holds every appended field.
            // Any field added after this line would not be covered by the signature.
            newBuilder.add("sign", getSign(newBuilder.build()));
            requestBuilder.method(request.method(), newBuilder.build());
        } else if (request.body() instanceof MultipartBody) {
            MultipartBody body = (MultipartBody) request.body();
            requestBuilder.method(request.method(), body);
        }
        return chain.proceed(requestBuilder.build());
    }
}
