/*
 * Persists a list of DecorationCase objects as one JSON string under a single key of a private
 * SharedPreferences file. It reads the list back through JsonConverter and can clear the whole
 * file.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;

import java.util.List;

public class DecorationCasesSPUtil {

    private static String DECORATION_CASE_SP = "DecorationCase_sp";
    private static final String KEY = "DecorationCase_key";

    public static void deleteAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DECORATION_CASE_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * A missing key gives an empty string, which is passed straight to JsonConverter. The result
     * for a list that was never saved therefore depends on how that parser handles empty input.
     */
    public static List<DecorationCase> getDecorationCaseData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DECORATION_CASE_SP,
                Context.MODE_PRIVATE);
        String result = sp.getString(KEY, "");
        return JsonConverter.parseListFromJsonString(result, DecorationCase.class);
    }

    public static void saveDecorationCaseData(Context context,
                                              List<DecorationCase> dcases) {
        SharedPreferences sp = context.getSharedPreferences(DECORATION_CASE_SP,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each save replaces the whole stored list, and commit writes synchronously on the calling
        // thread.
        String json = JsonConverter.toJsonString(dcases);
        editor.putString(KEY, json);
        editor.commit();
    }
}
