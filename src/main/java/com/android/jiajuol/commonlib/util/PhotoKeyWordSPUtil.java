/*
 * Stores a list of photo keywords as one JSON string under a single key: putAllHotWord replaces it
 * as a whole and getAllWords parses it back. putOneWordtoHistory writes into the same file, but
 * uses the keyword itself as the key, and getAllWords does not read those entries.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PhotoKeyWordSPUtil {

    private static String KEYWORD_SP = "photo_keyword_sp";
    private static String KEYWORD_KEY = "photo_keyword_key";

    public static void deleteAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEYWORD_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * @return 关键词列表
     */
    public static List<String> getAllWords(Context context) {
        List<String> mList = new ArrayList<String>();
        SharedPreferences sp = context.getSharedPreferences(KEYWORD_SP, Context.MODE_PRIVATE);
        try {
            // A missing key passes an empty string to the parser; any exception is swallowed, so a
            // missing or malformed value gives an empty list instead of an error.
            mList.addAll(JsonConverter.parseListFromJsonString(
                    sp.getString(KEYWORD_KEY, ""), String.class));
        } catch (Exception e) {
            // This is ignored
        }
        return mList;
    }

    /**
     * 关键词存入文件中
     */
    public static void putAllHotWord(Context context, List<String> keyWordList) {
        if (keyWordList == null || context == null) {
            return;
        }
        // Clearing first removes every other key in the file, including entries from
        // putOneWordtoHistory, before the new JSON is stored.
        deleteAll(context);
        SharedPreferences sp = context.getSharedPreferences(KEYWORD_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEYWORD_KEY, JsonConverter.toJsonString(keyWordList));
        editor.commit();
    }
    /**
     * 关键词存入文件中
     */
    public static void putOneWordtoHistory(Context context, String keyWord) {
        SharedPreferences sp = context.getSharedPreferences(KEYWORD_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(keyWord, String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }
}
