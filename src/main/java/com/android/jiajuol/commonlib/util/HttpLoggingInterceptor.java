/*
 * OkHttp interceptor that logs each request's URL, connection and headers, plus the body for POST.
 * It then logs the response's elapsed time, headers and full body, and returns a response rebuilt
 * around that body text.
 */
package com.android.jiajuol.commonlib.util;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {

    private String bodyToString(final Request request) {
        try {
            // Writes the body of a copied request into an okio Buffer. An IOException returns a
            // fixed message instead.
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();

        final long t1 = System.nanoTime();
        String requestLog = String.format("Sending request %s on %s%n%s", request.url(), chain.connection(), request.headers());
        if (request.method().compareToIgnoreCase("post") == 0) {
            requestLog = "\n" + requestLog + "\n" + bodyToString(request);
        }
        JLog.d("HttpLoggingInterceptor", "request" + "\n" + requestLog);

        final Response response = chain.proceed(request);

        final long t2 = System.nanoTime();
        String responseLog = String.format("Received response for %s in %.1fms%n%s", response.request()
                .url(), (t2 - t1) / 1e6d, response.headers());

        // string() reads and closes the original body, so a new ResponseBody with the same content
        // type is built from the text for the caller.
        String bodyString = response.body().string();

        JLog.d("HttpLoggingInterceptor", "response" + "\n" + responseLog + "\n" + bodyString);

        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), bodyString)).build();
    }
}
