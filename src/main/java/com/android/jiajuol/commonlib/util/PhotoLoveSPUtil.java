/*
 * Tracks favourited photo IDs as keys in one private preferences file, each mapped to the time it
 * was added, stored as a string. putOnePhoto and removeOnePhoto change one ID, isPhotoLoved tests
 * whether an ID is present, and getAllLovePhotos lists every key. saveAllLovePhotos replaces the
 * whole set by clearing the file and then adding each ID from a photo list.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.jiajuol.commonlib.biz.dtos.Photo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoLoveSPUtil {

    private static String PHOTO_LOVE_SP = "photo_love_sp";

    public static void deleteAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PHOTO_LOVE_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * @return 收藏的图片ID列表
     */
    public static List<String> getAllLovePhotos(Context context) {
        List<String> mList = new ArrayList<String>();
        SharedPreferences sp = context.getSharedPreferences(PHOTO_LOVE_SP, Context.MODE_PRIVATE);
        // Only keys are returned and the stored times are ignored, so the order follows the map,
        // not the time each photo was favourited.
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
     * 收藏的图片ID存入文件中
     */
    public static void putOnePhoto(Context context, String photoId) {
        SharedPreferences sp = context.getSharedPreferences(PHOTO_LOVE_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Adding an ID that is already present only overwrites its time, so the set holds no
        // duplicates.
        editor.putString(photoId, String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }

    /**
     * 从文件中删除收藏的图片ID
     */
    public static void removeOnePhoto(Context context, String photoId) {
        SharedPreferences sp = context.getSharedPreferences(PHOTO_LOVE_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(photoId);
        editor.commit();
    }

    /**
     * 清空后将全部收藏的图片ID存入文件中
     */
    public static void saveAllLovePhotos(Context context, List<Photo> photoList) {
        if (photoList == null || context == null) {
            return;
        }
        // Each putOnePhoto commits on its own, so a list of 5 photos costs 6 synchronous writes,
        // counting the clear; an ID repeated in the list ends up as one entry.
        deleteAll(context);
        for (Photo photo : photoList) {
            putOnePhoto(context, photo.getPhoto_id());
        }
    }

    public static boolean isPhotoLoved(Context context, String photo_id) {
        SharedPreferences sp = context.getSharedPreferences(PHOTO_LOVE_SP, Context.MODE_PRIVATE);
        String time = null;
        time = sp.getString(photo_id, null);
        // Only presence counts: any stored string means the photo is loved.
        return time != null;
    }

}
