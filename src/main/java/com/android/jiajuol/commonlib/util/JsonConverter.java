/*
 * Null-safe fastjson wrappers: null input gives null, and any exception is caught and turned into
 * a null result. List parsing logs failures via JLog.d and object parsing via JLog.e, so both are
 * silent while JLog's flag is off; serialization prints a stack trace instead.
 */
package com.android.jiajuol.commonlib.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonConverter {

    private static final String TAG = JsonConverter.class.getSimpleName();

    public static <T> List<T> parseListFromJsonString(String json, Class<T> clazz) {
        if (null == json) {
            return null;
        }
        try {
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            JLog.d(TAG, e.toString());
        }
        return null;
    }

    public static <T> T parseObjectFromJsonString(String json, Class<T> clazz) {
        if (null == json) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            JLog.e("JsonConverter", e.toString());
        }
        return null;
    }

    public static String toJsonString(Object object) {
        if (null == object) {
            return null;
        }
        try {
            return JSON.toJSONString(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
