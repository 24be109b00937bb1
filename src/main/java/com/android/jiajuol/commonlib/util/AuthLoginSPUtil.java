/*
 * Keeps one login string per platform name in the private preferences file login_sp, using the
 * platform name itself as the key. putLoginInfoByPlatform writes it with commit(),
 * getLoginInfoByPlatform returns it, or null when it is absent, and deleteAll wipes the entries
 * for every platform.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class AuthLoginSPUtil {
    private static String LOGIN_SP = "login_sp";


    //删除所有保存内容
    public static void deleteAll(Context context) {
        SharedPreferences setting = context.getSharedPreferences(LOGIN_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.clear();
        editor.commit();
    }

    public static String getLoginInfoByPlatform(Context context, String paltform) {
        new ArrayList<>();
        SharedPreferences setting = context.getSharedPreferences(LOGIN_SP, Context.MODE_PRIVATE);
        // An unknown platform is signalled by null, not by an empty string.
        return setting.getString(paltform, null);
    }

    public static void putLoginInfoByPlatform(Context context, String key, String value) {
        SharedPreferences setting = context.getSharedPreferences(LOGIN_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
