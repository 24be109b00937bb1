/*
 * Records whether each of three one-time feature hints has been shown, as boolean flags in one
 * private preferences file. Each isXShowed method reads its flag and returns false until the
 * matching setXShowed has stored true. Each setter commits its single flag at once, so a later
 * read of the same file sees the new value. The methods share only the file name and the key
 * constants, and nothing is cached between calls.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class NewFeatureGuideSPUtil {

    /**
     * Name of the preferences file that holds all three flags; the key constants below only need
     * to differ from each other within this file.
     */
    private static String NEW_FEATURE_GUIDE_SPUtil = "NewFeatureGuideSPUtil";
    private static String LONG_CLICK_SAVE = "longClickSave";
    private static String CLICK_OUT_FULL_SCREEN = "clickOutFullScreen";
    private static String CLICK_SUBJECT_CHANGE = "clickSubjectChange";

    public static boolean isClickOutFullScreenShowed(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                NEW_FEATURE_GUIDE_SPUtil, Context.MODE_PRIVATE);
        // A missing key yields false, so on a fresh install every hint counts as not yet shown.
        return sp.getBoolean(CLICK_OUT_FULL_SCREEN, false);
    }

    public static boolean isLongClickSaveShowed(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                NEW_FEATURE_GUIDE_SPUtil, Context.MODE_PRIVATE);
        return sp.getBoolean(LONG_CLICK_SAVE,false);
    }

    public static boolean isSubjectChangeShowed(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                NEW_FEATURE_GUIDE_SPUtil, Context.MODE_PRIVATE);
        return sp.getBoolean(CLICK_SUBJECT_CHANGE,false);
    }

    public static void setClickOutFullScreenShowed(Context context, boolean isShowed) {
        SharedPreferences sp = context.getSharedPreferences(
                NEW_FEATURE_GUIDE_SPUtil, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CLICK_OUT_FULL_SCREEN, isShowed);
        // commit writes synchronously on the calling thread; its boolean result is ignored, so a
        // failed write goes unnoticed and the hint may appear again.
        editor.commit();
    }

    public static void setLongClickSaveShowed(Context context, boolean isShowed) {
        SharedPreferences sp = context.getSharedPreferences(
                NEW_FEATURE_GUIDE_SPUtil, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(LONG_CLICK_SAVE, isShowed);
        editor.commit();
    }

    public static void setSubjectChangeShowed(Context context, boolean isShowed) {
        SharedPreferences sp = context.getSharedPreferences(
                NEW_FEATURE_GUIDE_SPUtil, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CLICK_SUBJECT_CHANGE, isShowed);
        editor.commit();
    }
}
