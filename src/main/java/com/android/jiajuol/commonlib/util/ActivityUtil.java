/*
 * Small stateless helpers for the display size, runtime permissions, the soft keyboard and
 * installed packages. Both keyboard methods go through hide, which asks the input method service
 * to close the keyboard for a view's window.
 */
package com.android.jiajuol.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 屏幕尺寸、权限、软键盘等常用方法
 */
public class ActivityUtil {

    /**
     * Sizes are raw pixels from the resources' display metrics; convert dp values with
     * DensityUtil.dp2px before comparing.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True only when the permission is granted at the moment of the call; ContextCompat gives the
     * same check on every API level.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 隐藏软键盘（当前有焦点的输入框）
     */
    public static void hideSoft(Activity activity) {
        // With no focused view there is no window token to close the keyboard against, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            hide(activity, view);
        }
    }

    /**
     * 隐藏软键盘，并让窗口以后不再自动弹出
     */
    public static void hideSoftForActivity(Activity activity) {
        // The decor view supplies the window token, so this works even when no view holds focus,
        // unlike hideSoft.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hide(activity, activity.getWindow().getDecorView());
    }

    private static void hide(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input method service leaves the keyboard as it is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only an unknown package name makes getPackageInfo throw NameNotFoundException, which
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
