/*
 * Keeps a set of photo search keywords by using each keyword itself as a preference key in one
 * private file, with the save time as its string value. Saving the same word again only replaces
 * its time, so duplicates collapse into one entry. getAllWords returns only the keys, and
 * deleteAll empties the file.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoKeyWordHistorySPUtil {

    private static String KEYWORD_SP = "photo_keyword_history_sp";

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
        // The stored timestamps are never read back, so the list is not sorted by time; its order
        // is the map's iteration order.
        Map<String, ?> map = sp.getAll();
        if (map == null || map.isEmpty()) {
            return mList;
        }
        Set<? extends Map.Entry<String, ?>> set = map.entrySet();
        for (Map.Entry<String, ?> entry : set) {
            mList.add(entry.getKey());
        }
        return mList;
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
