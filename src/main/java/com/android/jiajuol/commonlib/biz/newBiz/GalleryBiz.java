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

import rx.a.b.a;
import rx.c_2;

/**
 * 图库
 */
public class GalleryBiz extends BaseBiz {
  /**
   * Public keys exposed to other classes; this class does not read them.
   */
  public final static String TAB_SUBJECT_UP = "tab_subject_up";
  public final static String TAB_PHOTO_UP = "tab_photo_up";
  private GalleryApi galleryApi;

  public GalleryBiz(Context context) {
    super(context);
    // Always true in the constructor; the api is built once per instance.
    if (galleryApi == null) {
      galleryApi = retrofit.create(GalleryApi.class);
    }
  }

  /**
   * 获取专题图筛选条件
   */
  public void getSubjectTypeList() {
    Map<String, String> map = new HashMap<>();
    map.put("action", "get_subject_filter_condition_list");
    subscription = galleryApi.getSubjectTypeList(map)
        .a(new PretreatmentResult())
        .b(rx.e.a.b())
        .c(rx.e.a.b())
        .a(a.a())
        .a(subjectFilterObserver);
  }

  /**
   * 获取专题图筛选条件
   */
  public void getSubjectTypeListForHome(c_2<BaseResponse<List<TypeBean>>> observer) {
    Map<String, String> map = new HashMap<>();
    map.put("action", "get_subject_filter_condition_list");
    subscription = galleryApi.getSubjectTypeList(map)
        .a(new PretreatmentResult())
        .b(rx.e.a.b())
        .c(rx.e.a.b())
        .a(a.a())
        .a(observer);
  }

  /**
   * 获取供图筛选条件
   */
  public void getPhotoTypeList() {
    // Results go to photoFilterObserver, which stores them through TypeSPUtil.
    Map<String, String> map = new HashMap<>();
    map.put("action", "get_photo_filter_condition_list");
    subscription = galleryApi.getSubjectTypeList(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(photoFilterObserver);
  }

  /**
   * 获取图库页面供图筛选条件
   */
  public void getPhotoTypeListForGallery(c_2<BaseResponse<List<TypeBean>>> observer) {
    Map<String, String> map = new HashMap<>();
    map.put("action", "get_photo_filter_condition_list");
    subscription = galleryApi.getSubjectTypeList(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(observer);
  }

  /**
   * 获取图库所有图列表 type:photo/subject
   */
  public void getGalleryLibraryPhotos(Map<String, String> map, c_2<BaseResponse<BaseListResponseData<Photo>>> observer) {
    unsubscribe();
    subscription = galleryApi.getGalleryLibraryPhotos(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(observer);
  }

  /**
   * 获取图收藏列表 type:photo/subject
   */
  public void getPhotoFavoriteList(Map<String, String> map, c_2<BaseResponse<BaseListResponseData<Photo>>> observer) {
    unsubscribe();
    subscription = galleryApi.getPhotoFavoriteList(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(observer);
  }

  /**
   * 获取相似图列表
   */
  public void getSimilarlyProductPhoto(Map<String, String> map, c_2<BaseResponse<BaseListResponseData<Photo>>> observer) {
    unsubscribe();
    subscription = galleryApi.getSimilarlyProductPhoto(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(observer);
  }

  /**
   * 获取图的点赞的用户列表
   */
  public void getPhotoUserList(Map<String, String> map, c_2<BaseResponse<BaseListResponseData<LikeUserList>>> observer) {
    unsubscribe();
    subscription = galleryApi.getPhotoUserList(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(observer);
  }

  /**
   * 热词
   */
  public void getSearchPhotoHotKeyWords(c_2<BaseResponse<List<String>>> observer) {
    // The request action is fixed here, so callers pass only an observer.
    Map<String, String> map =  new HashMap<>();
    map.put("action", "get_photo_hot_word_list");
    unsubscribe();
    subscription = galleryApi.getSearchPhotoHotKeyWords(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(observer);
  }

  /**
   * 搜索图列表
   */
  public void getSearchPhotoResults(Map<String, String> map, c_2<BaseResponse<BaseListResponseData<Photo>>> observer) {
    unsubscribe();
    subscription = galleryApi.getSearchPhotoResults(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(observer);
  }

  /**
   * 专辑热词
   */
  public void getSearchSubjectHotKeyWords(c_2<BaseResponse<List<String>>> observer) {
    Map<String, String> map = new HashMap<>();
    map.put("action", "get_subject_hot_word_list");
    unsubscribe();
    subscription = galleryApi.getSearchSubjectHotKeyWords(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(observer);
  }

  /**
   * 搜索实景列表
   */
  public void getSearchSubjectResults(Map<String, String> map, c_2<BaseResponse<BaseListResponseData<DecorationCase>>> observer) {
    unsubscribe();
    subscription = galleryApi.getSearchSubjectResults(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(observer);
  }

  /**
   * 保存供图筛选条件
   */
  c_2<BaseResponse<List<TypeBean>>> photoFilterObserver = new c_2<BaseResponse<List<TypeBean>>>() {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable error) {
      JLog.e("GalleryBiz", error.toString());
      // This flag is computed and never read; errors are only logged.
      boolean isConnectException = error instanceof ConnectException;
    }

    @Override
    public void onNext(BaseResponse<List<TypeBean>> baseResponse) {
      // "1000" is the success code checked by both observers here.
      if ("1000".equals(baseResponse.getCode())) {
        // Null data with a success code leaves the stored categories unchanged.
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
  c_2<BaseResponse<List<TypeBean>>> subjectFilterObserver = new c_2<BaseResponse<List<TypeBean>>>() {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable error) {
      JLog.e("GalleryBiz", error.toString());
    }

    @Override
    public void onNext(BaseResponse<List<TypeBean>> baseResponse) {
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
  public void getRecommendAdList(Map<String, String> map, c_2<BaseResponse<List<Photo>>> observer) {
    // No unsubscribe first, so this can run alongside other requests on the instance.
    subscription = galleryApi.getRecommendAdList(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a()).a(observer);
  }

  public void fetchPhotoProduct(Map<String, String> map, c_2<BaseResponse<List<ProductsBean>>> observer) {
    unsubscribe();
    subscription = galleryApi.fetchPhotoProduct(map)
            .a(new PretreatmentResult())
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(observer);
  }

  /**
   * Sends opt_val "0" through the getSubjectTypeList endpoint. PretreatmentResult is skipped, so
   * the observer gets the raw response.
   */
  public void fetchNotifyState(String opt_key, c_2<BaseResponse> observer) {
    Map<String, String> map =  new HashMap<>();
    map.put("action","notify_state");
    map.put("opt_key",opt_key);
    map.put("opt_val","0");
    // The stored subscription replaces any earlier one without cancelling it.
    subscription = galleryApi.getSubjectTypeList(map)
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .a(observer);
  }

  /**
   * Same as fetchNotifyState with opt_val "1". It subscribes with no observer, so the response is
   * dropped.
   */
  public void fetchNotifyStateTest(String opt_key) {
    Map<String, String> map =  new HashMap<>();
    map.put("action","notify_state");
    map.put("opt_key",opt_key);
    map.put("opt_val","1");
    subscription = galleryApi.getSubjectTypeList(map)
            .b(rx.e.a.b())
            .c(rx.e.a.b())
            .a(a.a())
            .b();
  }
}
