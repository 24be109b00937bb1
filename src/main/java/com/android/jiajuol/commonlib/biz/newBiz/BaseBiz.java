package com.android.jiajuol.commonlib.biz.newBiz;

import android.content.Context;

import com.android.jiajuol.commonlib.util.HttpHeaderInterceptor;
import com.android.jiajuol.commonlib.util.HttpsUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import java.util.concurrent.TimeUnit;

import okhttp3.ab;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.i;

/**
 * Shared base for request classes: builds one OkHttp client and one Retrofit instance per object
 * and holds the most recent subscription so it can be cancelled.
 */
public class BaseBiz {
  private static final String TAG = "BaseBiz";
  protected Context context;
  protected Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
  protected Retrofit retrofit;
  protected ab okHttpClient;
  protected ab.a builder;
  protected CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();
  /**
   * Holds only the latest subscription; each assignment replaces the earlier one without
   * cancelling it.
   */
  public i subscription;

  /**
   * A null context returns early and leaves retrofit and okHttpClient null, so subclasses that
   * call retrofit.create afterwards throw NullPointerException.
   */
  public BaseBiz(Context context) {
    if (context == null) {
      return;
    }
    // The application context is kept so a long-lived instance does not hold an Activity.
    this.context = context.getApplicationContext();

    HttpLoggingInterceptor logging =  new HttpLoggingInterceptor(new HttpLoggingInterceptor.a() {
      @Override
      public void log(String message) {
        JLog.d(TAG, message, null);
      }
    });
    // BODY level writes full request and response bodies through JLog, including large downloads.
    logging.a(HttpLoggingInterceptor.Level.BODY);
    builder =  new ab.a().a(HttpsUtil.getSSLSocketFactory())
        .a(HttpsUtil.getHostnameVerifier())
        .a(new HttpHeaderInterceptor(context))
        .a(logging)
        .b(10L, TimeUnit.SECONDS)
        .c(10L, TimeUnit.SECONDS);
    // The builder stays in a field after the client is built, so the same settings remain
    // reachable.
    okHttpClient = builder.B();
    retrofit = new Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(RunTimeConstant.HOST)
        .addConverterFactory(gsonConverterFactory)
        .addCallAdapterFactory(rxJavaCallAdapterFactory)
        .build();
  }

  /**
   * 服务
   */
  public Retrofit getRetrofitService() {
    return retrofit;
  }

  /**
   * Safe to call repeatedly; it does nothing if nothing is held or the subscription has already
   * ended.
   */
  public void unsubscribe() {
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }
}
