package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Case hot words, kept as one JSON string like the photo ones in PhotoKeyWordSPUtil.
 */
public class SubjectKeyWordSPUtil {

    private static String KEYWORD_SP = "subject_keyword_sp";
    private static String KEYWORD_KEY = "subject_keyword_key";

    /**
     * @return 关键词列表
     */
    public static List<String> getAllWords(Context context) {
        List<String> mList = new ArrayList<String>();
        SharedPreferences sp = context.getSharedPreferences(KEYWORD_SP, Context.MODE_PRIVATE);
        try {
            // A fresh list each call, so callers may change it freely.
            mList.addAll(JsonConverter.parseListFromJsonString(
                    sp.getString(KEYWORD_KEY, ""), String.class));
        } catch (Exception e) {
            // empty or broken JSON gives an empty list
        }
        return mList;
    }

    /**
     * 关键词存入文件中
     */
    public static void saveAllWords(Context context, List<String> keyWordList) {
        // Null input keeps the saved words unchanged.
        if (keyWordList == null || context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(KEYWORD_SP, Context.MODE_PRIVATE);
        // The whole list is replaced on each save, in the list's order.
        sp.edit().putString(KEYWORD_KEY, JsonConverter.toJsonString(keyWordList)).commit();
    }
}
