/*
 * Four Retrofit calls share one api path. The request call covers answers with no typed data,
 * login covers anything that yields a LoginResult, and getUserInfo covers the profile.
 * updateUserImg is the only multipart upload.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import rx.Observable;

/**
 * Account requests of LoginBiz; the action in the map chooses the server call.
 */
public interface LoginApi {

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse> request(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<LoginResult>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<UserInfo>> getUserInfo(@FieldMap Map<String, String> params);

    /**
     * A multipart request has no form map, so every field, action included, has to be sent as its
     * own RequestBody part.
     */
    @Multipart
    @POST("api")
    Observable<BaseResponse> updateUserImg(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image);
}
