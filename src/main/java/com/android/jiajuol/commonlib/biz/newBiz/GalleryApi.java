/*
 * Declares the Retrofit calls behind photo browsing: filter types, library, favourite and
 * similar-product photos, the users who liked a photo, hot words and results for photo and case
 * search, recommended ads, and the products tagged on a photo. The Java method name only picks how
 * the answer is parsed; the request itself is the form-encoded map posted to the api path. Each
 * call yields an RxJava Observable that sends nothing until it is subscribed.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.dtos.ProductsBean;
import com.android.jiajuol.commonlib.biz.dtos.TypeBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Photo requests of GalleryBiz; every request is a form post routed by its action.
 */
public interface GalleryApi {

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<List<TypeBean>>> getSubjectTypeList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<Photo>>> getGalleryLibraryPhotos(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<Photo>>> getPhotoFavoriteList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<Photo>>> getSimilarlyProductPhoto(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<LikeUserList>>> getPhotoUserList(@FieldMap Map<String, String> params);

    /**
     * Hot words come back as bare strings, with no ids.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<List<String>>> getSearchPhotoHotKeyWords(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<Photo>>> getSearchPhotoResults(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<List<String>>> getSearchSubjectHotKeyWords(@FieldMap Map<String, String> params);

    /**
     * Case search sits beside photo search but answers with pages of DecorationCase, the same type
     * as the case lists in DecorationCaseApi.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<BaseListResponseData<DecorationCase>>> getSearchSubjectResults(@FieldMap Map<String, String> params);

    /**
     * Recommended ads are parsed as Photo entries in a plain list, so there is no total count to
     * page by.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<List<Photo>>> getRecommendAdList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api")
    Observable<BaseResponse<List<ProductsBean>>> fetchPhotoProduct(@FieldMap Map<String, String> params);
}
