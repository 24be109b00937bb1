/*
 * Caches app-wide configuration in the private preferences file appinfo_sp: the device token, the
 * last open time, an AppInfo object, the service list, registration and user-policy URL info,
 * free-service info, and the data for the starting and pop-up adverts. Objects are stored as JSON
 * strings through JsonConverter and parsed back on read. Each save method ignores null input, so
 * saving only ever replaces a stored value and never erases it. On a read failure each method
 * falls back in its own way: null for most objects, an empty list for services, an empty string
 * for the token, and a placeholder AppInfo. deleteAll wipes every key at once.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.jiajuol.commonlib.biz.dtos.AdvertData;
import com.android.jiajuol.commonlib.biz.dtos.AppInfo;
import com.android.jiajuol.commonlib.biz.dtos.AppUrlInfo;
import com.android.jiajuol.commonlib.biz.dtos.FreeServiceInfo;
import com.android.jiajuol.commonlib.biz.dtos.ServiceInfo;
import com.android.jiajuol.commonlib.biz.dtos.WindowAdvertData;

import java.util.ArrayList;
import java.util.List;

public class AppInfoSPUtil {

    /**
     * The single file behind every key in this class, which is why deleteAll clears all of them
     * together.
     */
    private static String APPINFO_SP = "appinfo_sp";
    private static String DEVICETOKEN_KEY = "devicetoken_key";
    private static String AD_KEY = "ad_key"; //广告图
    private static String APPINFO_KEY = "appinfo_key";
    private static String SERVICEINFO_KEY = "serviceinfo_key";
    /**
     * Holds the registration info that saveRegNoteInfo writes and getRegInfo reads.
     */
    private static String ERGINFO_KEY = "reginfo_key";
    private static final String USER_POLICY_KEY = "policyinfo_key"; //用户政策
    private static String OPENTIME_KEY = "opentime_key";
    private static String WINDOW_AD_KEY = "window_ad_key"; //广告弹窗
    private static final String FREE_SERVICE_KEY = "freeservice_key"; //免费服务

    //删除所有保存内容
    public static void deleteAll(Context context) {
        SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.clear();
        // commit writes synchronously, so the data is gone before the method returns.
        editor.commit();
    }

    /**
     * Parses the stored AppInfo JSON; if anything throws, it returns a new AppInfo with only the
     * app telephone set, so callers get an object rather than null in that case.
     */
    public static AppInfo getAppInfo(Context context) {
        try {
            SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
            String result = setting.getString(APPINFO_KEY, "");
            return JsonConverter.parseObjectFromJsonString(result, AppInfo.class);
        } catch (Exception e) {
            AppInfo info = new AppInfo();
            info.setApp_tel("13000000000");
            return info;
        }
    }

    /**
     * Returns the stored open time, or 0 when none has been saved.
     */
    public static Long getAppOpenTime(Context context) {
        SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
        return setting.getLong(OPENTIME_KEY, 0l);
    }

    /**
     * Returns the token saved by saveDeviceToken, or an empty string when none is saved or the
     * read throws.
     */
    public static String getDeviceToken(Context context) {
        try {
            SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
            return setting.getString(DEVICETOKEN_KEY, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Exceptions are swallowed without logging, and the code then falls through to return null.
     */
    public static FreeServiceInfo getFreeServiceInfo(Context context) {
        try {
            SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
            String result = setting.getString(FREE_SERVICE_KEY, "");
            return JsonConverter.parseObjectFromJsonString(result, FreeServiceInfo.class);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the entry written by saveUserPolicy; gives null if reading or parsing throws.
     */
    public static AppUrlInfo getPolicyInfo(Context context) {
        try {
            SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
            String result = setting.getString(USER_POLICY_KEY, "");
            return JsonConverter.parseObjectFromJsonString(result, AppUrlInfo.class);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the entry written by saveRegNoteInfo; gives null if reading or parsing throws.
     */
    public static AppUrlInfo getRegInfo(Context context) {
        try {
            SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
            String result = setting.getString(ERGINFO_KEY, "");
            return JsonConverter.parseObjectFromJsonString(result, AppUrlInfo.class);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Parses the JSON array saved by saveServiceInfo; on any exception it returns a new empty
     * ArrayList instead of null.
     */
    public static List<ServiceInfo> getServiceInfo(Context context) {
        try {
            SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
            String result = setting.getString(SERVICEINFO_KEY, "");
            return JsonConverter.parseListFromJsonString(result, ServiceInfo.class);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the starting-advert data saved by saveStartingAD; gives null if reading or parsing
     * throws.
     */
    public static AdvertData getStartingAD(Context context) {
        try {
            SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
            String result = setting.getString(AD_KEY, "");
            return JsonConverter.parseObjectFromJsonString(result, AdvertData.class);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The pop-up advert counterpart of getStartingAD, except that the null is returned from inside
     * the catch block.
     */
    public static WindowAdvertData getWindowAD(Context context) {
        try {
            SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
            String result = setting.getString(WINDOW_AD_KEY, "");
            return JsonConverter.parseObjectFromJsonString(result, WindowAdvertData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Ignores null, so a missing value cannot overwrite the cached AppInfo.
     */
    public static void saveAppInfo(Context context, AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        String result = JsonConverter.toJsonString(appInfo);
        editor.putString(APPINFO_KEY, result);
        editor.commit();
    }

    /**
     * The time is stored with putLong, so getAppOpenTime must read it with getLong; a null time is
     * ignored.
     */
    public static void saveAppOpenTime(Context context, Long openTime) {
        if (openTime == null) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putLong(OPENTIME_KEY, openTime);
        editor.commit();
    }

    /**
     * A null token is skipped, while an empty string is stored as given.
     */
    public static void saveDeviceToken(Context context, String value) {
        if (value == null) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(DEVICETOKEN_KEY, value);
        editor.commit();
    }

    public static void saveFreeServiceInfo(Context context, FreeServiceInfo info) {
        if (info == null) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        String result = JsonConverter.toJsonString(info);
        editor.putString(FREE_SERVICE_KEY, result);
        editor.commit();
    }

    public static void saveRegNoteInfo(Context context, AppUrlInfo info) {
        if (info == null) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        String result = JsonConverter.toJsonString(info);
        editor.putString(ERGINFO_KEY, result);
        editor.commit();
    }

    /**
     * An empty list is still serialised and stored; only null is skipped.
     */
    public static void saveServiceInfo(Context context, List<ServiceInfo> data) {
        if (data == null) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        String result = JsonConverter.toJsonString(data);
        editor.putString(SERVICEINFO_KEY, result);
        editor.commit();
    }

    public static void saveStartingAD(Context context, AdvertData data) {
        if (data == null) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        String result = JsonConverter.toJsonString(data);
        editor.putString(AD_KEY, result);
        editor.commit();
    }

    public static void saveUserPolicy(Context context, AppUrlInfo info) {
        if (info == null) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        String result = JsonConverter.toJsonString(info);
        editor.putString(USER_POLICY_KEY, result);
        editor.commit();
    }

    /**
     * Replaces any earlier pop-up advert data; null is skipped.
     */
    public static void saveWindowAD(Context context, WindowAdvertData data) {
        if (data == null) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(APPINFO_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        String result = JsonConverter.toJsonString(data);
        editor.putString(WINDOW_AD_KEY, result);
        editor.commit();
    }
}
