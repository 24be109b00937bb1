/*
 * Declares the Retrofit calls for app-wide data: app and version info, the registration note,
 * service info, the launch and window ads, the app guide, the choices on the free-design form, the
 * province and city list, the service count and the push token upload. Every call form-encodes the
 * caller's map into a post to the same api path, so the action in the map picks the server
 * operation. Each returns an RxJava Observable of BaseResponse that sends nothing until it is
 * subscribed.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import com.android.jiajuol.commonlib.biz.dtos.AdvertData;
import com.android.jiajuol.commonlib.biz.dtos.AppInfo;
import com.android.jiajuol.commonlib.biz.dtos.AppUrlInfo;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Budget;
import com.android.jiajuol.commonlib.biz.dtos.FreeServiceInfo;
import com.android.jiajuol.commonlib.biz.dtos.HouseArea;
import com.android.jiajuol.commonlib.biz.dtos.PriceFormula;
import com.android.jiajuol.commonlib.biz.dtos.Province;
import com.android.jiajuol.commonlib.biz.dtos.ServiceInfo;
import com.android.jiajuol.commonlib.biz.dtos.WindowAdvertData;
import com.android.jiajuol.commonlib.pages.appGuide.AppGuiListBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * App data requests of IntegratedServiceBiz.
 */
public interface IntegratedServiceApi {

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<AppInfo>> fetchAppInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<AppUrlInfo>> fetchRegNote(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<List<ServiceInfo>>> fetchServiceInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<AdvertData>> fetchStartingAd(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<WindowAdvertData>> fetchWindowAD(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<AppGuiListBean>> getAppGuide(@FieldMap Map<String, String> params);

    /**
     * Saving the guide answers with a PriceFormula as its data, not an empty envelope.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<PriceFormula>> saveAppGuide(@FieldMap Map<String, String> params);

    /**
     * Budget and area choices come as plain lists with no paging wrapper.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<List<Budget>>> getBudgetList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<List<HouseArea>>> getHouseAreaList(@FieldMap Map<String, String> params);

    /**
     * Provinces arrive as one list in a single answer; nothing here pages them.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<List<Province>>> getProvinceCity(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<FreeServiceInfo>> getServiceNum(@FieldMap Map<String, String> params);

    /**
     * Untyped answer: after the upload, only code and description can be read.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse> uploadPushToken(@FieldMap Map<String, String> params);
}
