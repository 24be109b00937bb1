/*
 * Builds the HTTP stack that the biz subclasses share: one OkHttpClient with custom TLS settings,
 * a header interceptor, body logging and 10-second timeouts. That client is wrapped in a Retrofit
 * instance that parses JSON with Gson and returns RxJava Observables. The subclasses shown either
 * create an API interface from retrofit or call okHttpClient directly. They run each call through
 * the map, io-thread and main-thread chain that request shows, and store the handle in
 * subscription so that unsubscribe can cancel it.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import android.content.Context;

import com.android.jiajuol.commonlib.util.HttpHeaderInterceptor;
import com.android.jiajuol.commonlib.util.HttpsUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseBiz {
  private static final String TAG = "BaseBiz";
  protected Context context;
  protected Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
  protected Retrofit retrofit;
  protected OkHttpClient okHttpClient;
  protected OkHttpClient.Builder builder;
  protected CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();
  /**
   * Holds only the most recently started call. Each new assignment replaces the earlier handle
   * without cancelling it.
   */
  public Subscription subscription;

  public BaseBiz(Context context) {
    // With a null context nothing is built, so retrofit and okHttpClient stay null.
    if (context == null) {
      return;
    }
    // The application context is kept so that a long-lived instance, such as the DownloadBiz
    // singleton, does not hold on to an Activity.
    this.context = context.getApplicationContext();

    HttpLoggingInterceptor logging =  new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
      @Override
      public void log(String message) {
        JLog.d(TAG, message, null);
      }
    });
    logging.setLevel(HttpLoggingInterceptor.Level.BODY);
    // Interceptors run in the order they are added, so the logger prints the request after the
    // header interceptor has changed it.
    builder =  new OkHttpClient.Builder().sslSocketFactory(HttpsUtil.getSSLSocketFactory(), HttpsUtil.getTrustManager())
        .hostnameVerifier(HttpsUtil.getHostnameVerifier())
        .addInterceptor(new HttpHeaderInterceptor(context))
        .addInterceptor(logging)
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(10L, TimeUnit.SECONDS);
    okHttpClient = builder.build();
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
   * The chain the biz classes put every request through: pretreat the answer, work on the io
   * threads and deliver on the main thread.
   */
  protected <T> Subscription request(Observable<T> observable, Observer<? super T> observer) {
    // The returned Subscription is not stored in subscription, so unsubscribe() will not cancel
    // it; the caller must keep it.
    return observable.map(new PretreatmentResult<T>())
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
  }

  public void unsubscribe() {
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }
}
