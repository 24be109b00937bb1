/*
 * Keeps searched case words in a private preferences file, one key per word. Saving a word that is
 * already present only refreshes its time, so each word appears once. deleteAll clears the file in
 * one synchronous commit.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Case search history: each key of the file is a searched word, its value the save time.
 */
public class SubjectKeyWordHistorySPUtil {

    private static String KEYWORD_SP = "subject_keyword_history_sp";

    public static void deleteAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEYWORD_SP, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * @return 关键词列表
     */
    public static List<String> getAllWords(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEYWORD_SP, Context.MODE_PRIVATE);
        // The list follows the key order of the map from getAll, not the saved times, so it is not
        // sorted by recency.
        return new ArrayList<String>(sp.getAll().keySet());
    }

    /**
     * 关键词存入文件中
     */
    public static void putOneWordtoHistory(Context context, String keyWord) {
        SharedPreferences sp = context.getSharedPreferences(KEYWORD_SP, Context.MODE_PRIVATE);
        // The save time is stored as the millisecond count in string form, and commit writes it
        // before returning.
        sp.edit().putString(keyWord, String.valueOf(System.currentTimeMillis())).commit();
    }
}
