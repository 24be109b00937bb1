/*
 * Declares Retrofit calls that each post form-encoded fields to the same relative path "api" and
 * return an RxJava Observable. No method names an operation itself: the caller's map must carry
 * it, as MineBiz does with an "action" field. The methods differ only in the body type the answer
 * is parsed into.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.City;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCalculationResult;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.Photo;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Requests of MineBiz: favourites, applications, feedback, city and calculation.
 */
public interface MineApi {

    /**
     * Untyped answer, for calls where only the BaseResponse itself is needed.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse> request(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<List<Photo>>> getMineLikePhotos(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<List<DecorationCase>>> getMineLikeCase(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<City>> getCityIdByBaiduCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<DecorationCalculationResult>> getDecotaionCalculateResult(@FieldMap Map<String, String> params);
}
