/*
 * Wraps a Retrofit proxy of IntegratedServiceApi in request methods that each build a parameter
 * map carrying an "action" key, run the call on the io scheduler and deliver on the Android main
 * thread. Methods taking a Runnable consume the response themselves: a code of "1000" has its data
 * saved through AppInfoSPUtil, and the Runnable runs when the stream completes. The other methods
 * hand the stream to an Observer supplied by the caller. Each call stores its Subscription in the
 * inherited subscription field, overwriting the reference from the previous call on the same
 * instance.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import android.content.Context;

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
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.Constants;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;

/**
 * app相关
 */
public class IntegratedServiceBiz extends BaseBiz {
    /**
     * Every request method goes through this proxy, which the constructor creates from the
     * inherited retrofit instance.
     */
    private IntegratedServiceApi integratedServiceApi;

    public IntegratedServiceBiz(Context context) {
        // Java runs the BaseBiz constructor before this body, so retrofit is read only after the
        // superclass has been initialised.
        super(context);
        if (null == integratedServiceApi) {
            integratedServiceApi = retrofit.create(IntegratedServiceApi.class);
        }

    }


    /**
     * 获取app基本配置信息
     */
    public void fetchAppInfo(final Runnable runnable) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "get_app_info");
        // PretreatmentResult is applied before the scheduler operators, so its mapping runs on the
        // io thread rather than the main thread.
        subscription = integratedServiceApi.fetchAppInfo(map)
                .map(new PretreatmentResult<BaseResponse<AppInfo>>())
                .subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<AppInfo>>() {
                    @Override
                    public void onCompleted() {
                        // RxJava never calls onCompleted after onError, so a failed request skips
                        // the Runnable, while a completed response with any code still runs it.
                        if (null != runnable) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        JLog.e("fetchAppinfo", e.toString());

                    }

                    @Override
                    public void onNext(BaseResponse<AppInfo> appInfo) {
                        // Only code "1000" is saved; any other code is dropped without a log, and
                        // the Runnable still runs on completion.
                        if (appInfo.getCode().equals("1000")) {
                            AppInfoSPUtil.saveAppInfo(context, appInfo.getData());
                        }
                    }
                });
    }

    /**
     * 获取注册说明h5链接地址
     */
    public void fetchRegNote(final Runnable runnable) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "user_reg_h5_url");
        // Follows the same flow as fetchAppInfo, but saves the registration-note URL info instead
        // of app info.
        subscription = integratedServiceApi.fetchRegNote(map)
                .map(new PretreatmentResult<BaseResponse<AppUrlInfo>>())
                .subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<AppUrlInfo>>() {
                    @Override
                    public void onCompleted() {
                        if (null != runnable) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        JLog.e("fetchRegNote", e.toString());
                    }

                    @Override
                    public void onNext(BaseResponse<AppUrlInfo> regNoteInfo) {
                        if (regNoteInfo.getCode().equals("1000")) {
                            AppInfoSPUtil.saveRegNoteInfo(context, regNoteInfo.getData());
                        }
                    }
                });
    }

    /**
     * 服务接口
     */
    public void fetchServiceInfo(final Runnable runnable) {
        Map<String, String> map = new HashMap<>();
        // The action comes from Constants.ACTION rather than a literal, and "page" narrows the
        // request to the service URLs.
        map.put("action", Constants.ACTION.GET_SERVICE_URLS);
        map.put("page", "service");
        subscription = integratedServiceApi.fetchServiceInfo(map)
                .map(new PretreatmentResult<BaseResponse<List<ServiceInfo>>>())
                .subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<List<ServiceInfo>>>() {
                    @Override
                    public void onCompleted() {
                        if (null != runnable) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        JLog.e("fetchRegNote", e.toString());
                    }

                    @Override
                    public void onNext(BaseResponse<List<ServiceInfo>> serviceInfo) {
                        try {
                            // The offset is the server time_stamp minus the local clock, e.g. a
                            // server value of 1000500 against a local 1000000 stores 500. The
                            // subtraction treats the server value as milliseconds, like
                            // currentTimeMillis.
                            long timeStamp = Long.parseLong(serviceInfo.getTime_stamp());
                            RunTimeConstant.SYNCH_TIMESTAMP = timeStamp - System.currentTimeMillis();
                        } catch (Exception e) {
                        }
                        if (serviceInfo.getCode().equals("1000")) {
                            AppInfoSPUtil.saveServiceInfo(context, serviceInfo.getData());
                        }
                    }
                });
    }

    /**
     * 获取app启动广告图
     */
    public void fetchStartingAD(final Runnable runnable) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "get_starting_ad_list");
        // This chain has no PretreatmentResult map, so onNext receives the response exactly as the
        // API returns it.
        subscription = integratedServiceApi.fetchStartingAd(map)
                .subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<AdvertData>>() {
                    @Override
                    public void onCompleted() {
                        if (null != runnable) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        JLog.e("fetchRegNote", e.toString());
                    }

                    @Override
                    public void onNext(BaseResponse<AdvertData> response) {
                        // The response is saved only for code "1000"; the Runnable runs on
                        // completion either way.
                        if (response.getCode().equals("1000")) {
                            AppInfoSPUtil.saveStartingAD(context, response.getData());
                        }

                    }
                });
    }


    /**
     * 获取app弹窗广告
     */
    public void fetchWindowAD(final Runnable runnable) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "get_wx_chb");
        // Like fetchStartingAD, this skips the PretreatmentResult mapping and passes the raw
        // response to onNext.
        subscription = integratedServiceApi.fetchWindowAD(map)
                .subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<WindowAdvertData>>() {
                    @Override
                    public void onCompleted() {
                        if (null != runnable) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        JLog.e("fetchRegNote", e.toString());
                    }

                    @Override
                    public void onNext(BaseResponse<WindowAdvertData> response) {
                        if (response.getCode().equals("1000")) {
                            AppInfoSPUtil.saveWindowAD(context, response.getData());
                        }
                    }
                });
    }


    /**
     * 用户协议
     */
    public void fetchUserPolicy(final Runnable runnable) {
        Map<String, String> map = new HashMap<>();
        map.put("action", Constants.ACTION.GET_APP_URL_INFO);
        // Type "2" selects the user-policy entry of GET_APP_URL_INFO.
        map.put("type", "2");
        // Reuses the fetchRegNote endpoint and its AppUrlInfo response type, but with its own
        // parameters.
        subscription = integratedServiceApi.fetchRegNote(map)
                .map(new PretreatmentResult<BaseResponse<AppUrlInfo>>())
                .subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<AppUrlInfo>>() {
                    @Override
                    public void onCompleted() {
                        if (null != runnable) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        JLog.e("fetchRegNote", e.toString());
                    }

                    @Override
                    public void onNext(BaseResponse<AppUrlInfo> regNoteInfo) {
                        if (regNoteInfo.getCode().equals("1000")) {
                            // The result goes to saveUserPolicy, keeping it apart from the
                            // registration note that shares the same endpoint.
                            AppInfoSPUtil.saveUserPolicy(context, regNoteInfo.getData());
                        }
                    }
                });
    }

    /**
     * 新手教程
     */
    public void getAppGuide(Map<String, String> params, Observer<BaseResponse<AppGuiListBean>> subscriber) {
        // The caller supplies all parameters, including the action, and receives the raw response
        // on the main thread with no pretreatment.
        subscription = integratedServiceApi.getAppGuide(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * 保存新手教程
     */
    public void saveAppGuide(Map<String, String> params, Observer<BaseResponse<PriceFormula>> subscriber) {
        // The result is declared as BaseResponse<PriceFormula>, so the caller's Observer must
        // match that type.
        subscription = integratedServiceApi.saveAppGuide(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 预算列表
     */
    public void getBudgetList(Observer<BaseResponse<List<Budget>>> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_budget_list");
        // Unlike getAppGuide, the response passes through PretreatmentResult before the caller's
        // Observer sees it.
        subscription = integratedServiceApi.getBudgetList(params)
                .map(new PretreatmentResult<BaseResponse<List<Budget>>>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 户型面积
     */
    public void getHouseAreaList(Observer<BaseResponse<List<HouseArea>>> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_area_list");
        // Builds the same single-action request as getBudgetList, differing only in action name
        // and element type.
        subscription = integratedServiceApi.getHouseAreaList(params)
                .map(new PretreatmentResult<BaseResponse<List<HouseArea>>>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取省市
     */
    public void getProvinceCity(Observer<BaseResponse<List<Province>>> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_province_city_list");

        // Calls the inherited unsubscribe() before the new request replaces the stored
        // subscription.
        unsubscribe();
        subscription = integratedServiceApi.getProvinceCity(params)
                .map(new PretreatmentResult<BaseResponse<List<Province>>>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取服务数量
     */
    public void getServiceNum(final Runnable runnable) {
        // Calls unsubscribe() first, as getProvinceCity does, and before the parameter map is
        // built.
        unsubscribe();
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "get_service_num");
        subscription = integratedServiceApi.getServiceNum(param)
                .map(new PretreatmentResult<BaseResponse<FreeServiceInfo>>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<FreeServiceInfo>>() {
                    @Override
                    public void onCompleted() {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse<FreeServiceInfo> response) {
                        // Free-service info is saved only when the code is "1000".
                        if (response.getCode().equals("1000")) {
                            AppInfoSPUtil.saveFreeServiceInfo(context, response.getData());
                        }
                    }
                });
    }

    /**
     * 上传推送device_token
     */
    public void uploadPushToken(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "push");
        // A null token still goes into the map, since HashMap accepts null values.
        params.put("device_token", token);
        subscription = integratedServiceApi.uploadPushToken(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        JLog.e("push token error", e.toString());
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Every response's description is logged at error level, whatever its
                        // code, and nothing is saved.
                        JLog.e("push token", response.getDescription());
                    }
                });
    }
}
