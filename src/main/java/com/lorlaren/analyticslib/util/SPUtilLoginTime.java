/*
 * Persists a single login-switch timestamp string in a private SharedPreferences file named
 * login_time under the key time. putLoginTime overwrites the previous value. getLoginTime returns
 * null until a value is stored, or after deleteAll clears the file.
 */
package com.lorlaren.analyticslib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtilLoginTime {


    private static String TIME = "time";
    private static String LOGIN_TIME = "login_time";


    // 保存用户登录切换的时间
    public static void putLoginTime(Context cx, String param) {
        SharedPreferences preferences = cx.getSharedPreferences(LOGIN_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TIME, param);
        // commit writes synchronously and blocks the calling thread until the value is saved.
        editor.commit();
    }

    //获取用户登录切换时间
    public static String getLoginTime(Context cx) {
        SharedPreferences preferences = cx.getSharedPreferences(LOGIN_TIME, Context.MODE_PRIVATE);
        return preferences.getString(TIME, null);
    }

    //删除所有保存的信息
    public static void deleteAll(Context cx) {
        SharedPreferences sharedPreferences = cx.getSharedPreferences(LOGIN_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in this preferences file, not only time.
        editor.clear();
        editor.commit();
    }
}
