/*
 * Saves and loads one LocationBean as JSON under a single key in a private SharedPreferences file,
 * using the Context given at construction for every call.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.jiajuol.commonlib.baiduMap.LocationBean;

public class LocationSPUtil {
    Context context;
    private String LOCATION_SP = "location_data";

    String key = "location";

    public LocationSPUtil(Context context){
        this.context = context;

    }

    public void deleteAll() {
        SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Never returns null: if parsing gives null, a freshly constructed LocationBean is returned
     * instead, so callers cannot tell an empty store from a stored default bean.
     */
    public LocationBean getLocation() {
        SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
        String st = sp.getString(key, "");
        LocationBean locationBean = JsonConverter.parseObjectFromJsonString(st, LocationBean.class);
        if (locationBean == null) {
            locationBean = new LocationBean();
        }
        return locationBean;
    }

    public void putData(LocationBean locationBean){
        // A null bean serializes to null, and putString with null removes the key.
        String locationData = JsonConverter.toJsonString(locationBean);
        SharedPreferences sp = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, locationData);
        edit.commit();
    }
}
