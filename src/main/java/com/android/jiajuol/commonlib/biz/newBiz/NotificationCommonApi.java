/*
 * Retrofit calls for push messages, each posting form-encoded fields to the relative path "api"
 * and returning an RxJava Observable. The caller's map selects the operation. List answers arrive
 * wrapped in BaseListResponseData, while sendNotifyPushClick and updatePushMsg return an untyped
 * BaseResponse.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.dtos.PushMessage;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Push message requests of NotificationCommonBiz.
 */
public interface NotificationCommonApi {

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<PushMessage>>> getPushMessageList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse> sendNotifyPushClick(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse> updatePushMsg(@FieldMap Map<String, String> params);

    /**
     * Parsed the same way as getUserPushPhotoList, into a list of Photo.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<Photo>>> userPushMsg(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<Photo>>> getUserPushPhotoList(@FieldMap Map<String, String> params);

    /**
     * Case lists use DecorationCase items.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<DecorationCase>>> getUserPushSubjectList(@FieldMap Map<String, String> params);
}
