/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag and drops all
 * output while the static debug flag is off. Each level method checks the flag, then passes the
 * caller's tag and message through rebuildMessage, so the real tag ends up inside the text along
 * with the current thread's id and name. The flag starts true and stays true until init reads the
 * app's manifest meta-data.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Log日志工具类
 *
 */
public class JLog {

    private final static String logTag = "wjkj";

    /**
     * Defaults to true, so anything logged before init runs is printed.
     */
    private static boolean debug = true;

    /**
     * Private constructor: the class is only used through its static methods.
     */
    private JLog() {
    }

    public static void d(String tag, String message) {
        if (!JLog.debug) {
            return;
        }
        Log.d(logTag, rebuildMessage(tag, message));
    }

    public static void d(String tag, String message, Throwable cause) {
        if (!JLog.debug) {
            return;
        }
        Log.d(logTag, rebuildMessage(tag, message), cause);
    }

    public static void e(String tag, String message) {
        if (!JLog.debug) {
            return;
        }
        Log.e(logTag, rebuildMessage(tag, message));
    }

    public static void e(String tag, String message, Throwable cause) {
        if (!JLog.debug) {
            return;
        }
        Log.e(logTag, rebuildMessage(tag, message), cause);
    }

    /**
     * Lets callers test the flag before doing work that only serves logging.
     */
    public static boolean getDebug() {
        return debug;
    }

    public static void i(String tag, String message) {
        if (!JLog.debug) {
            return;
        }
        Log.i(logTag, rebuildMessage(tag, message));
    }

    public static void i(String tag, String message, Throwable cause) {
        if (!JLog.debug) {
            return;
        }
        Log.i(logTag, rebuildMessage(tag, message), cause);
    }

    /**
     * A null context leaves the flag as it was. Otherwise the flag becomes the boolean meta-data
     * entry named DEBUG from the app's manifest, and false when the entry, the meta-data bundle or
     * the package info is missing.
     */
    public static void init(Context context) {
        if (null == context) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != appInfo && null != appInfo.metaData) {
            JLog.debug = appInfo.metaData.getBoolean("DEBUG", false);
        } else {
            JLog.debug = false;
        }
    }

    /**
     * Example: tag Home and message hi on thread 1 named main give 1-main##Home:hi.
     */
    private static String rebuildMessage(String tag, String message) {
        Thread currentThread = Thread.currentThread();
        StringBuilder builder = new StringBuilder();
        builder.append(currentThread.getId()).append("-")
                .append(currentThread.getName()).append("##").append(tag)
                .append(":").append(message);
        return builder.toString();
    }

    public static void v(String tag, String message) {
        if (!JLog.debug) {
            return;
        }
        Log.v(logTag, rebuildMessage(tag, message));
    }

    public static void v(String tag, String message, Throwable cause) {
        if (!JLog.debug) {
            return;
        }
        Log.v(logTag, rebuildMessage(tag, message), cause);
    }

    public static void w(String tag, String message) {
        if (!JLog.debug) {
            return;
        }
        Log.w(logTag, rebuildMessage(tag, message));
    }

    public static void w(String tag, String message, Throwable cause) {
        if (!JLog.debug) {
            return;
        }
        Log.w(logTag, rebuildMessage(tag, message), cause);
    }
}
