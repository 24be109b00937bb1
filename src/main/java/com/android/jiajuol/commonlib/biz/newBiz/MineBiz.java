/*
 * Wraps MineApi calls for the user's favourites, design applications, feedback, city lookup and
 * decoration calculation. Each public method builds a field map, usually starting from action(),
 * and hands the Observable and the caller's Observer to BaseBiz.request. The value that comes back
 * is stored in the inherited subscription field, which the next call overwrites.
 * getMineLikePhotoIds and getMineLikeCaseIds chain onto the list calls through IdsObserver to copy
 * the server lists into local storage.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import android.content.Context;

import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.City;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCalculationResult;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;

/**
 * 我的：收藏、免费设计申请、意见反馈、城市与装修计算
 */
public class MineBiz extends BaseBiz {
    /**
     * Shared instance built by getInstance; the constructor is public, so other instances can
     * still exist.
     */
    private static MineBiz mineBiz;
    private MineApi mineApi;

    public MineBiz(Context context) {
        super(context);
        // retrofit comes from BaseBiz, so super(context) must have set it up before this line.
        mineApi = retrofit.create(MineApi.class);
    }

    /**
     * Double-checked creation: only the first caller's context is used, and later contexts are
     * ignored once the instance exists.
     */
    public static MineBiz getInstance(Context context) {
        if (mineBiz == null) {
            synchronized (MineBiz.class) {
                if (mineBiz == null) {
                    mineBiz = new MineBiz(context);
                }
            }
        }
        return mineBiz;
    }

    /**
     * Starts a new map holding only the "action" field; each call gets its own map, so callers can
     * add fields freely.
     */
    private static Map<String, String> action(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        return map;
    }

    public void addFavouritePhoto(String photoId, Observer<BaseResponse> observer) {
        Map<String, String> map = action("user_photo_add");
        map.put("photo_id", photoId);
        subscription = request(mineApi.request(map), observer);
    }

    public void removeFavouritePhoto(String photoId, Observer<BaseResponse> observer) {
        Map<String, String> map = action("user_photo_del");
        map.put("photo_id", photoId);
        subscription = request(mineApi.request(map), observer);
    }

    /**
     * The caller's map is sent unchanged, so it must contain the action and ids itself; the same
     * holds for applyDesign and submitSuggestion.
     */
    public void addFavouriteSubject(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(mineApi.request(params), observer);
    }

    public void removeFavouriteSubject(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(mineApi.request(params), observer);
    }

    public void getMineLikePhotos(Observer<BaseResponse<List<Photo>>> observer) {
        subscription = request(mineApi.getMineLikePhotos(action("get_user_favorite_photo_list")), observer);
    }

    public void getMineLikeCase(Observer<BaseResponse<List<DecorationCase>>> observer) {
        subscription = request(mineApi.getMineLikeCase(action("get_user_favorite_subject_list")), observer);
    }

    /**
     * Replaces the local set of favourite photo ids with the user's list on the server.
     */
    public void getMineLikePhotoIds() {
        // Without a logged-in user no request is made and the stored ids stay as they were.
        if (!LoginUtil.isUserLogin(context)) {
            return;
        }
        getMineLikePhotos(new IdsObserver<List<Photo>>() {
            @Override
            void save(List<Photo> data) {
                PhotoLoveSPUtil.saveAllLovePhotos(context, data);
            }
        });
    }

    /**
     * Replaces the local set of favourite case ids with the user's list on the server.
     */
    public void getMineLikeCaseIds() {
        if (!LoginUtil.isUserLogin(context)) {
            return;
        }
        getMineLikeCase(new IdsObserver<List<DecorationCase>>() {
            @Override
            void save(List<DecorationCase> data) {
                SubjectLoveSPUtil.saveAllLoveSubjects(context, data);
            }
        });
    }

    public void applyDesign(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(mineApi.request(params), observer);
    }

    public void getCityIdByBaiduCode(String baiduCityCode, Observer<BaseResponse<City>> observer) {
        Map<String, String> map = action("get_city_by_baidu_code");
        map.put("city_code", baiduCityCode);
        subscription = request(mineApi.getCityIdByBaiduCode(map), observer);
    }

    public void getDecotaionCalculateResult(String area, Observer<BaseResponse<DecorationCalculationResult>> observer) {
        Map<String, String> map = action("get_decoration_calculation");
        map.put("area", area);
        subscription = request(mineApi.getDecotaionCalculateResult(map), observer);
    }

    public void submitSuggestion(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(mineApi.request(params), observer);
    }

    /**
     * Observer that stores the data of a successful answer; errors are only logged and completion
     * does nothing.
     */
    private abstract static class IdsObserver<T> implements Observer<BaseResponse<T>> {
        abstract void save(T data);

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            JLog.e("MineBiz", e.toString());
        }

        @Override
        public void onNext(BaseResponse<T> response) {
            // Only a response whose code equals the string "1000" is saved; any other code,
            // including null, leaves the stored list unchanged without logging.
            if ("1000".equals(response.getCode())) {
                save(response.getData());
            }
        }
    }
}
