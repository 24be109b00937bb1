/*
 * Wraps one Baidu LocationClient that is given the default option when it is built. Listeners are
 * added and removed around start and stop. Both of those check isStarted, so calling either one
 * twice does nothing extra. Changing the option stops a running client and does not start it
 * again, so callers must call start afterwards.
 */
package com.android.jiajuol.commonlib.baiduMap;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务：一个应用共用一个 LocationClient
 */
public class LocationService {
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
        client.setLocOption(getDefaultLocationClientOption());
    }

    public void registerListener(BDLocationListener listener) {
        if (listener != null) {
            client.registerLocationListener(listener);
        }
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * 换参数前先停止定位
     */
    public void setLocationOption(LocationClientOption option) {
        // A null option is ignored and leaves a running client running.
        if (option == null) {
            return;
        }
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(option);
    }

    /**
     * 默认参数：百度经纬度坐标，需要地址（城市、省份等）
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        return option;
    }

    public void start() {
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }
}
