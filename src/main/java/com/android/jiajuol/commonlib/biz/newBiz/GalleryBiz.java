/*
 * Sends gallery requests through a Retrofit-generated GalleryApi and delivers the responses on the
 * main thread. Most methods hand results to the caller's Observer. getSubjectTypeList and
 * getPhotoTypeList instead route them to two built-in observers: on code "1000" these save the
 * returned type list locally through SubjectSPUtils or TypeSPUtil, and on any other code they
 * toast the server's description. Several methods reuse the getSubjectTypeList endpoint and choose
 * the server action through the "action" key of the query map. Each call stores its handle in the
 * shared subscription field, and only some methods cancel the previous request first.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import android.content.Context;

import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.dtos.ProductsBean;
import com.android.jiajuol.commonlib.biz.dtos.TypeBean;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.SubjectSPUtils;
import com.android.jiajuol.commonlib.util.TypeSPUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;

/**
 * 图库
 */
public class GalleryBiz extends BaseBiz {
  public final static String TAB_SUBJECT_UP = "tab_subject_up";
  public final static String TAB_PHOTO_UP = "tab_photo_up";
  /**
   * Created once in the constructor from the inherited retrofit. Every request in this class goes
   * through it.
   */
  private GalleryApi galleryApi;

  public GalleryBiz(Context context) {
    super(context);
    if (galleryApi == null) {
      galleryApi = retrofit.create(GalleryApi.class);
    }
  }

  /**
   * 获取专题图筛选条件
   */
  public void getSubjectTypeList() {
    // subjectFilterObserver is declared below, but as an instance field it is initialised before
    // the constructor body runs, so it is already set when this method is called.
    Map<String, String> map = new HashMap<>();
    map.put("action", "get_subject_filter_condition_list");
    // There is no unsubscribe() first, so a request started earlier continues and only its handle
    // is replaced.
    subscription = galleryApi.getSubjectTypeList(map)
        .map(new PretreatmentResult())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .unsubscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(subjectFilterObserver);
  }

  /**
   * 获取专题图筛选条件
   */
  public void getSubjectTypeListForHome(Observer<BaseResponse<List<TypeBean>>> observer) {
    // Same request as getSubjectTypeList, but the caller's observer gets the result and nothing is
    // stored locally.
    Map<String, String> map = new HashMap<>();
    map.put("action", "get_subject_filter_condition_list");
    subscription = galleryApi.getSubjectTypeList(map)
        .map(new PretreatmentResult())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .unsubscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
  }

  /**
   * 获取供图筛选条件
   */
  public void getPhotoTypeList() {
    Map<String, String> map = new HashMap<>();
    // Same endpoint as getSubjectTypeList; only the action value differs. The result goes to
    // photoFilterObserver, which saves it with TypeSPUtil instead of SubjectSPUtils.
    map.put("action", "get_photo_filter_condition_list");
    subscription = galleryApi.getSubjectTypeList(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(photoFilterObserver);
  }

  /**
   * 获取图库页面供图筛选条件
   */
  public void getPhotoTypeListForGallery(Observer<BaseResponse<List<TypeBean>>> observer) {
    Map<String, String> map = new HashMap<>();
    // Same request as getPhotoTypeList, but the caller's observer receives the result and nothing
    // is saved here.
    map.put("action", "get_photo_filter_condition_list");
    subscription = galleryApi.getSubjectTypeList(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }

  /**
   * 获取图库所有图列表 type:photo/subject
   */
  public void getGalleryLibraryPhotos(Map<String, String> map, Observer<BaseResponse<BaseListResponseData<Photo>>> observer) {
    // Cancels the request this instance last started, whatever method started it. For example, a
    // search started just before is cancelled when this list request begins.
    unsubscribe();
    subscription = galleryApi.getGalleryLibraryPhotos(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }

  /**
   * 获取图收藏列表 type:photo/subject
   */
  public void getPhotoFavoriteList(Map<String, String> map, Observer<BaseResponse<BaseListResponseData<Photo>>> observer) {
    unsubscribe();
    // Cancels the latest request first, like the other list and search methods.
    subscription = galleryApi.getPhotoFavoriteList(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }

  /**
   * 获取相似图列表
   */
  public void getSimilarlyProductPhoto(Map<String, String> map, Observer<BaseResponse<BaseListResponseData<Photo>>> observer) {
    unsubscribe();
    subscription = galleryApi.getSimilarlyProductPhoto(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }

  /**
   * 获取图的点赞的用户列表
   */
  public void getPhotoUserList(Map<String, String> map, Observer<BaseResponse<BaseListResponseData<LikeUserList>>> observer) {
    unsubscribe();
    // Like the other list calls, this one cancels the previous request first. The map carries
    // whatever query the caller built.
    subscription = galleryApi.getPhotoUserList(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }

  /**
   * 热词
   */
  public void getSearchPhotoHotKeyWords(Observer<BaseResponse<List<String>>> observer) {
    Map<String, String> map =  new HashMap<>();
    map.put("action", "get_photo_hot_word_list");
    // The query map is fixed to the hot-word action; the caller supplies only the observer.
    unsubscribe();
    subscription = galleryApi.getSearchPhotoHotKeyWords(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }

  /**
   * 搜索图列表
   */
  public void getSearchPhotoResults(Map<String, String> map, Observer<BaseResponse<BaseListResponseData<Photo>>> observer) {
    unsubscribe();
    subscription = galleryApi.getSearchPhotoResults(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }

  /**
   * 专辑热词
   */
  public void getSearchSubjectHotKeyWords(Observer<BaseResponse<List<String>>> observer) {
    Map<String, String> map = new HashMap<>();
    map.put("action", "get_subject_hot_word_list");
    unsubscribe();
    subscription = galleryApi.getSearchSubjectHotKeyWords(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }

  /**
   * 搜索实景列表
   */
  public void getSearchSubjectResults(Map<String, String> map, Observer<BaseResponse<BaseListResponseData<DecorationCase>>> observer) {
    unsubscribe();
    subscription = galleryApi.getSearchSubjectResults(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }

  /**
   * 保存供图筛选条件
   */
  Observer<BaseResponse<List<TypeBean>>> photoFilterObserver = new Observer<BaseResponse<List<TypeBean>>>() {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable error) {
      // Errors are only logged, so previously saved photo filter types stay as they were.
      JLog.e("GalleryBiz", error.toString());
      boolean isConnectException = error instanceof ConnectException;
    }

    @Override
    public void onNext(BaseResponse<List<TypeBean>> baseResponse) {
      // "1000" is the only code treated as success, and with that code but null data nothing is
      // saved. Any other code shows the server's description as a toast, which works here because
      // delivery is on the main thread.
      if ("1000".equals(baseResponse.getCode())) {
        if (baseResponse.getData() != null) {
          //保存最新图筛选类别
          TypeSPUtil typeSPUtil = new TypeSPUtil(context);
          typeSPUtil.putData(baseResponse.getData());

        }
      } else {
        ToastView.showAutoDismiss(context, baseResponse.getDescription());
      }
    }
  };

  /**
   * 保存专题图筛选条件
   */
  Observer<BaseResponse<List<TypeBean>>> subjectFilterObserver = new Observer<BaseResponse<List<TypeBean>>>() {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable error) {
      // Errors are only logged, so stored subject filters keep their previous value.
      JLog.e("GalleryBiz", error.toString());
    }

    @Override
    public void onNext(BaseResponse<List<TypeBean>> baseResponse) {
      // Same success rule as photoFilterObserver: code "1000" with data saves it, and any other
      // code shows a toast.
      if ("1000".equals(baseResponse.getCode())) {
        if (baseResponse.getData() != null) {
          //保存最新图筛选类别
          SubjectSPUtils subjectSPUtils = new SubjectSPUtils(context);
          subjectSPUtils.putData(baseResponse.getData());
        }
      } else {
        ToastView.showAutoDismiss(context, baseResponse.getDescription());
      }
    }
  };

  /**
   * 获取推荐广告列表
   */
  public void getRecommendAdList(Map<String, String> map, Observer<BaseResponse<List<Photo>>> observer) {
    // Does not cancel the previous request, so it can run alongside a list request started
    // earlier.
    subscription = galleryApi.getRecommendAdList(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
  }

  public void fetchPhotoProduct(Map<String, String> map, Observer<BaseResponse<List<ProductsBean>>> observer) {
    // Cancels the latest request of this instance before fetching products.
    unsubscribe();
    subscription = galleryApi.fetchPhotoProduct(map)
            .map(new PretreatmentResult())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }

  public void fetchNotifyState(String opt_key, Observer<BaseResponse> observer) {
    Map<String, String> map =  new HashMap<>();
    map.put("action","notify_state");
    map.put("opt_key",opt_key);
    map.put("opt_val","0");
    // Reuses the getSubjectTypeList endpoint with action notify_state and opt_val "0", and skips
    // PretreatmentResult. The observer therefore receives the response exactly as Gson converted
    // it.
    subscription = galleryApi.getSubjectTypeList(map)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
  }

  /**
   * Same as fetchNotifyState with opt_val "1". The response and any error are dropped.
   */
  public void fetchNotifyStateTest(String opt_key) {
    Map<String, String> map =  new HashMap<>();
    map.put("action","notify_state");
    map.put("opt_key",opt_key);
    map.put("opt_val","1");
    // Also skips PretreatmentResult, and leaves the previous request running while replacing its
    // handle.
    subscription = galleryApi.getSubjectTypeList(map)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(rx.functions.Actions.empty(), rx.functions.Actions.empty());
  }
}
