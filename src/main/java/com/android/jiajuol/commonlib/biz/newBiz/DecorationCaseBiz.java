/*
 * Turns each caller-supplied query map into one call on a Retrofit-generated API and delivers the
 * pretreated response to the caller's Observer. Every method stores its Subscription in the
 * inherited subscription field, so that field always points at the latest request started on this
 * instance. Only getSimilarlySubjectList, getFavoriteSubjectList, getDecorationCaseDetail and
 * getCity cancel that latest request first. The other five methods just overwrite the handle and
 * let the earlier call keep running.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import android.content.Context;

import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.BuildingCaseBean;
import com.android.jiajuol.commonlib.biz.dtos.CaseDetailBean;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.DesignerInfo;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.pages.hotCity.CityHot;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;

/**
 * 实景
 */
public class DecorationCaseBiz extends BaseBiz {
  /**
   * Created once per instance from the inherited retrofit, so it shares that client's interceptors
   * and base URL.
   */
  private DecorationCaseApi decorationCaseApi;
  public DecorationCaseBiz(Context context) {
    super(context);
    // The field is still null at this point, so the API is always created here.
    if (decorationCaseApi == null) {
      decorationCaseApi = retrofit.create(DecorationCaseApi.class);
    }
  }

  /**
   * There is no unsubscribe() here: a request already in flight keeps running and still reaches
   * its observer, but its handle is lost once subscription is overwritten.
   */
  public void getSubjectList(Map<String, String> map, Observer<BaseResponse<BaseListResponseData<DecorationCase>>> observer) {
    // Each chain runs PretreatmentResult over the response, subscribes and observes on Schedulers.io(),
    // then uses AndroidSchedulers.mainThread() before handing results to the observer.
    subscription = decorationCaseApi.getSubjectList(map)
        .map(new PretreatmentResult())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .unsubscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
  }

  public void getSimilarlySubjectList(Map<String, String> map, Observer<BaseResponse<BaseListResponseData<DecorationCase>>> observer) {
    // Cancels whatever request this instance last started, whichever method started it. Example:
    // after getDecorationCaseDetail and then getDesignerInfo, this call cancels the designer-info
    // request if it is still pending. The detail request, whose handle was already overwritten,
    // continues.
    unsubscribe();
    subscription = decorationCaseApi.getSimilarlySubjectList(map)
        .map(new PretreatmentResult())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .unsubscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
  }

  public void getFavoriteSubjectList(Map<String, String> map, Observer<BaseResponse<BaseListResponseData<DecorationCase>>> observer) {
    unsubscribe();
    subscription = decorationCaseApi.getFavoriteSubjectList(map)
        .map(new PretreatmentResult())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .unsubscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
  }

  /**
   * Overwrites subscription without cancelling, so a pending detail or list request from an
   * earlier call keeps delivering.
   */
  public void getDesignerInfo(Map<String, String> map, Observer<BaseResponse<DesignerInfo>> observer) {
    subscription = decorationCaseApi.getDesignerInfo(map)
        .map(new PretreatmentResult())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .unsubscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
  }

  public void getDecorationCaseDetail(Map<String, String> map, Observer<BaseResponse<CaseDetailBean>> observer) {
    unsubscribe();
    subscription = decorationCaseApi.getDecorationCaseDetail(map)
        .map(new PretreatmentResult())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .unsubscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
  }

  /**
   * The observer takes the raw BaseResponse type, so the response data reaches the caller untyped.
   */
  public void sendRecordFlowAd(Map<String, String> map, Observer<BaseResponse> observer) {
    subscription = decorationCaseApi.sendRecordFlowAd(map)
        .map(new PretreatmentResult())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .unsubscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
  }

  public void getDecorationBuildingDetail(Map<String, String> map, Observer<BaseResponse<BuildingCaseBean>> observer) {
    subscription = decorationCaseApi.getDecorationBuildingDetail(map)
        .map(new PretreatmentResult())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .unsubscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
  }

  public void getSubjectUserList(Map<String, String> map, Observer<BaseResponse<BaseListResponseData<LikeUserList>>> observer) {
    subscription = decorationCaseApi.getSubjectUserList(map)
        .map(new PretreatmentResult())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .unsubscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
  }

  public void getCity(Map<String, String> map, Observer<BaseResponse<CityHot>> observer) {
    // Cancels the latest request before asking for city data, as the detail, similar-list and
    // favorite-list calls do.
    unsubscribe();
    subscription = decorationCaseApi.getCity(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }
}
