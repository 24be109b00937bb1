/*
 * Persists onboarding-guide state in the private preferences file app_gui_sp: completion flags,
 * the chosen house type and style IDs, the guide list and price beans stored as JSON, a map of
 * failed request parameters, and timestamps that limit how often a screen may reappear. Pop-up
 * advert state is kept in two separate files, one holding the last finished advert id and one
 * holding a timestamp per caller-supplied value. Each save method writes its key with commit(), so
 * the value is on disk before it returns, and the matching get method reads it back. Every
 * timestamp getter relies on getAllowDay to turn a stored millisecond string into an allow or deny
 * answer.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.jiajuol.commonlib.pages.appGuide.AppGuiListBean;
import com.android.jiajuol.commonlib.pages.appGuide.PriceBean;

import java.util.Map;

public class AppGuiSPUtil {

    /**
     * Name of the preferences file that every guide key below shares; the win-ad keys use their
     * own files instead.
     */
    private static String APP_GUI_SP = "app_gui_sp";

    private static final String FINISH_DESIGN_KEY = "finish_design_key";
    private static final String FINISH_KEY = "skip_key"; //引导结束
    private static final String DATA_KEY = "data_key";
    private static final String TIME_KEY = "time_key";
    private static final String DESIGN_LAYER_KEY = "design_layer_key";
    private static final String HOUSE_TYPE_KEY = "house_type_key"; //户型
    private static final String STYLE_KEY = "style_key"; //风格
    private static final String PRICE_DATA_KEY = "price_data_key";
    private static final String FAIL_PARAMS_KEY = "fail_params_key";

    /**
     * This file holds just one id under WINAD_FINISH_KEY, so saving a new id replaces the previous
     * one.
     */
    private static final String WINAD_FINISH_SP = "winad_finish_sp";
    private static final String WINAD_FINISH_KEY = "winad_finish_key";
    /**
     * This file stores one timestamp per value, keyed as WINAD_TIME_KEY followed by that value.
     */
    private static final String WINAD_TIME_SP = "winad_time_sp";
    private static final String WINAD_TIME_KEY = "winad_time_key";

    /**
     * Returns true when no timestamp exists or when more than seven whole days have passed since
     * it. Days are the elapsed milliseconds divided by 86,400,000 with the remainder dropped, so 8
     * days 2 hours gives 8 (true) but 7 days 23 hours gives 7 (false). A non-numeric string makes
     * parseLong throw, and the callers catch that and answer false.
     */
    private static Boolean getAllowDay(String time) {
        if (TextUtils.isEmpty(time)) {
            return true;
        }
        long saveTime = Long.parseLong(time);
        // The l suffix makes the divisor a long, and the quotient is cast to int only after the
        // division.
        int lastDay = (int) ((System.currentTimeMillis() - saveTime) / (1000 * 60 * 60 * 24l));
        if (lastDay > 7) {
            return true;
        }
        return false;
    }

    /**
     * Deserialises the guide list saved by saveData; any exception while reading or parsing is
     * logged and turns into null.
     */
    public static AppGuiListBean getData(Context context) {
        try {
            SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            String string = setting.getString(DATA_KEY, "");
            return JsonConverter.parseObjectFromJsonString(string, AppGuiListBean.class);
        } catch (Exception e) {
            JLog.e("SPUtil", e.toString());
            return null;
        }
    }

    /**
     * Applies the same seven-day rule as getSkipTime to the timestamp from saveDesignLayerTime; an
     * unreadable timestamp gives false.
     */
    public static Boolean getDesignLayerTime(Context context) {
        try {
            SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            String string = setting.getString(DESIGN_LAYER_KEY, "");
            return getAllowDay(string);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the map saved by saveFailParams, or null when reading or parsing throws;
     * removeFailParams deletes the entry.
     */
    public static Map<String, String> getFailParams(Context context) {
        Map<String, String> data = null;
        try {
            SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            String result = setting.getString(FAIL_PARAMS_KEY, "");
            data = JsonConverter.parseObjectFromJsonString(result, Map.class);
        } catch (Exception e) {
            Log.e("AppGuiSPUtil", "an error occured while writing file...", e);
        }
        return data;
    }

    /**
     * Stays false until saveFinishDesign has stored a value.
     */
    public static Boolean getFinishDesign(Context context) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        return setting.getBoolean(FINISH_DESIGN_KEY, false);
    }

    /**
     * Stays false until saveFinishGuide stores true.
     */
    public static Boolean getFinishGuide(Context context) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        return setting.getBoolean(FINISH_KEY, false);
    }

    /**
     * Returns an empty string when nothing was saved; null comes back only if the read throws.
     */
    public static String getHouseTypeID(Context context) {
        String result = null;
        try {
            SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            result = setting.getString(HOUSE_TYPE_KEY, "");
        } catch (Exception e) {
            Log.e("AppGuiSPUtil", "an error occured while writing file...", e);
        }
        return result;
    }


    /**
     * Reads the bean written by savePriceData, or gives null when reading or parsing throws;
     * removePriceData clears the entry.
     */
    public static PriceBean getPriceData(Context context) {
        PriceBean data = null;
        try {
            SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            String result = setting.getString(PRICE_DATA_KEY, "");
            data = JsonConverter.parseObjectFromJsonString(result, PriceBean.class);
        } catch (Exception e) {
            Log.e("AppGuiSPUtil", "an error occured while writing file...", e);
        }
        return data;
    }

    /**
     * True when no skip time has been saved or the one from saveSkipTime is more than seven whole
     * days old; false for fewer days or an unreadable value.
     */
    public static Boolean getSkipTime(Context context) {
        try {
            SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            String string = setting.getString(TIME_KEY, "");
            return getAllowDay(string);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Behaves like getHouseTypeID for the style key: an empty string when unsaved, and null only
     * when an exception is thrown.
     */
    public static String getStyleID(Context context) {
        String result = null;
        try {
            SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            result = setting.getString(STYLE_KEY, "");
        } catch (Exception e) {
            Log.e("AppGuiSPUtil", "an error occured while writing file...", e);
        }
        return result;
    }

    /**
     * Looks up the timestamp that saveWinAdTime stored for the same value, so each value has its
     * own seven-day window. For example, saveWinAdTime(ctx, "a") followed on the same day by
     * getWinAdTime(ctx, "a") gives false, while getWinAdTime(ctx, "b") gives true because its
     * stored string is empty.
     */
    public static Boolean getWinAdTime(Context context,String value) {
        try {
            SharedPreferences setting = context.getSharedPreferences(WINAD_TIME_SP, Context.MODE_PRIVATE);
            String string = setting.getString(WINAD_TIME_KEY + value, "");
            return getAllowDay(string);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when id equals the single id last saved by saveWinAdFinishClick; id must not be
     * null, because equals is called on it.
     */
    public static Boolean isWinAdFinishClick(Context context, String id) {
        SharedPreferences setting = context.getSharedPreferences(WINAD_FINISH_SP, Context.MODE_PRIVATE);
        return id.equals(setting.getString(WINAD_FINISH_KEY, ""));
    }

    /**
     * Removes the failed-parameter map, so getFailParams finds nothing afterwards.
     */
    public static void removeFailParams(Context context) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.remove(FAIL_PARAMS_KEY);
        editor.commit();
    }

    public static void removePriceData(Context context) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.remove(PRICE_DATA_KEY);
        editor.commit();
    }

    /**
     * A null bean returns without writing, which leaves any earlier saved list in place.
     */
    public static void saveData(Context context, AppGuiListBean data) {
        if (data == null) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        String string = JsonConverter.toJsonString(data);
        editor.putString(DATA_KEY, string);
        editor.commit();
    }

    /**
     * Stores the current time in milliseconds as a string, the form that getAllowDay parses.
     */
    public static void saveDesignLayerTime(Context context) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(DESIGN_LAYER_KEY, String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }

    /**
     * Serialises the map to JSON under FAIL_PARAMS_KEY, replacing any earlier map.
     */
    public static void saveFailParams(Context context, Map<String, String> params) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        String result = JsonConverter.toJsonString(params);
        editor.putString(FAIL_PARAMS_KEY, result);
        editor.commit();
    }

    public static void saveFinishDesign(Context context, boolean isFinish) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(FINISH_DESIGN_KEY, isFinish);
        editor.commit();
    }

    public static void saveFinishGuide(Context context, boolean isFinish) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(FINISH_KEY, isFinish);
        editor.commit();
    }

    public static void saveHouseTypeID(Context context, String houseType) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(HOUSE_TYPE_KEY, houseType);
        editor.commit();
    }

    public static void savePriceData(Context context, PriceBean data) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        String result = JsonConverter.toJsonString(data);
        editor.putString(PRICE_DATA_KEY, result);
        editor.commit();
    }

    /**
     * Restarts the seven-day window that getSkipTime checks.
     */
    public static void saveSkipTime(Context context) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(TIME_KEY, String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }

    public static void saveStyleID(Context context, String styleType) {
        SharedPreferences setting = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(STYLE_KEY, styleType);
        editor.commit();
    }

    /**
     * Overwrites the previously stored id, so isWinAdFinishClick recognises only the latest one.
     */
    public static void saveWinAdFinishClick(Context context, String id) {
        SharedPreferences setting = context.getSharedPreferences(WINAD_FINISH_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(WINAD_FINISH_KEY, id);
        editor.commit();
    }

    /**
     * The key must be built the same way as in getWinAdTime, WINAD_TIME_KEY plus value, or the two
     * methods will not find each other's entry.
     */
    public static void saveWinAdTime(Context context, String value) {
        SharedPreferences setting = context.getSharedPreferences(WINAD_TIME_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(WINAD_TIME_KEY + value, String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }
}
