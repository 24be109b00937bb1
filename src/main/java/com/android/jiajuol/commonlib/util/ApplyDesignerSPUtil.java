/*
 * Provides a generic string store in the private preferences file apply_designer_sp. Callers
 * choose the keys: putData writes a value with commit(), getValueByKey returns it, or an empty
 * string when the key is absent, and deleteAll removes every key in that file.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ApplyDesignerSPUtil {

    private static String APPLY_DESIGNER_SP = "apply_designer_sp";


    //删除所有保存内容
    public static void deleteAll(Context context) {
        SharedPreferences setting = context.getSharedPreferences(APPLY_DESIGNER_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.clear();
        editor.commit();
    }

    public static String getValueByKey(Context context, String key) {
        SharedPreferences setting = context.getSharedPreferences(APPLY_DESIGNER_SP, Context.MODE_PRIVATE);
        return setting.getString(key, "");
    }

    public static void putData(Context context, String key, String data) {
        SharedPreferences setting = context.getSharedPreferences(APPLY_DESIGNER_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(key, data);
        editor.commit();
    }
}
