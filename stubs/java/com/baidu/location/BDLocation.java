// Stand-in for the Baidu location SDK's result (com.baidu.location.BDLocation): the values come
// from what LocationClient was given; anything not given is null (or 0 for coordinates).
package com.baidu.location;

import java.util.Map;

public class BDLocation {
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final String time;
    private final Map<String, String> values;

    BDLocation(int locType, String time, Map<String, String> values) {
        this.locType = locType;
        this.time = time;
        this.values = values;
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return number("latitude");
    }

    public double getLongitude() {
        return number("longitude");
    }

    public String getCity() {
        return values.get("city");
    }

    public String getCityCode() {
        return values.get("cityCode");
    }

    public String getCountry() {
        return values.get("country");
    }

    public String getCountryCode() {
        return values.get("countryCode");
    }

    public String getDistrict() {
        return values.get("district");
    }

    public String getAddrStr() {
        return values.get("addr");
    }

    public String getProvince() {
        return values.get("province");
    }

    public String getStreet() {
        return values.get("street");
    }

    /**
     * Parses the text on every call, so a missing key gives 0 and a non-numeric value throws
     * NumberFormatException; the SDK's getters return a stored double instead.
     */
    private double number(String key) {
        String value = values.get(key);
        return value == null ? 0 : Double.parseDouble(value);
    }
}
