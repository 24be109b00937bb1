/*
 * Declares the Retrofit calls for cases, designers, buildings, the users who liked a case, and hot
 * cities. Each method form-encodes the caller's map and posts it to the same api path, so the
 * action field in the map is what tells the server which call this is. The Java method only fixes
 * how the answer is parsed. Each returns an RxJava Observable of the shared BaseResponse envelope,
 * and nothing is sent until that Observable is subscribed.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.BuildingCaseBean;
import com.android.jiajuol.commonlib.biz.dtos.CaseDetailBean;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.DesignerInfo;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.pages.hotCity.CityHot;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Case requests of DecorationCaseBiz.
 */
public interface DecorationCaseApi {

    /**
     * The three case-list calls parse into the same paged type; only the map passed in tells them
     * apart on the server.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<DecorationCase>>> getSubjectList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<DecorationCase>>> getSimilarlySubjectList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<DecorationCase>>> getFavoriteSubjectList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<DesignerInfo>> getDesignerInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<CaseDetailBean>> getDecorationCaseDetail(@FieldMap Map<String, String> params);

    /**
     * The raw BaseResponse leaves data untyped, so a caller can rely only on code and description.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse> sendRecordFlowAd(@FieldMap Map<String, String> params);

    /**
     * The building detail arrives as one object, not as a paged list.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BuildingCaseBean>> getDecorationBuildingDetail(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<LikeUserList>>> getSubjectUserList(@FieldMap Map<String, String> params);

    /**
     * The hot-city answer is parsed into CityHot from the pages package, not into a dto.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<CityHot>> getCity(@FieldMap Map<String, String> params);
}
