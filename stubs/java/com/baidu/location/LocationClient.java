// Stand-in for the Baidu location client (com.baidu.location.LocationClient). There is no Baidu
// location service here: start() delivers, once, the location given in the Java system property
// "baidu.location" as "key=value" pairs separated by ';' (keys latitude, longitude, country,
// countryCode, province, city, cityCode, district, street, addr). Without it the listeners get a
// failed fix (TypeServerError) with no values, as when the SDK cannot locate.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationClient {
    public static final String LOCATION_PROPERTY = "baidu.location";

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * The context is ignored in this stub; Baidu's client uses it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        String given = System.getProperty(LOCATION_PROPERTY, "");
        Map<String, String> values = new HashMap<>();
        for (String pair : given.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        if (!values.containsKey("latitude") || !values.containsKey("longitude")) {
            return new BDLocation(BDLocation.TypeServerError, time, new HashMap<String, String>());
        }
        if (!option.isNeedAddress) {
            values.keySet().retainAll(Arrays.asList("latitude", "longitude"));
        }
        return new BDLocation(BDLocation.TypeNetWorkLocation, time, values);
    }
}
