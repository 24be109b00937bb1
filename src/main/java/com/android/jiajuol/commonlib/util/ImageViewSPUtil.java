/*
 * Persists a list of Photo objects as one JSON string in a private SharedPreferences file, where
 * the file and the key share the same name; saving overwrites the whole list and deleteAll clears
 * the file.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.jiajuol.commonlib.biz.dtos.Photo;

import java.util.List;

public class ImageViewSPUtil {

    private static String IMAGEVIEW_SP = "imageview_sp";

    private static final String KEY = "imageview_sp";

    public static void deleteAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(IMAGEVIEW_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }

    public static List<Photo> getImageData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(IMAGEVIEW_SP, Context.MODE_PRIVATE);
        // When nothing is stored, the empty default goes to the parser; parse errors come back as
        // null rather than as an exception.
        String st = sp.getString(KEY, "");
        return JsonConverter.parseListFromJsonString(st, Photo.class);
    }

    public static void saveImageData(Context context, List<Photo> photoList) {
        SharedPreferences sp = context.getSharedPreferences(IMAGEVIEW_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        String photoStr = JsonConverter.toJsonString(photoList);
        // A null list serializes to null, and putString with null removes the key.
        edit.putString(KEY, photoStr);
        edit.commit();
    }

}
