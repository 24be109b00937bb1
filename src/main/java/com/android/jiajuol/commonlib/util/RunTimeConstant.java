/*
 * Holds app-wide values in public static fields that any code can read or reassign. Some fields
 * have fixed defaults. init fills the app, device, OS and network fields from the Context, a
 * system property and the DeviceManager and DistinguishRom helpers, so it must run before code
 * reads them; until then they stay null. Values are captured once, so NET_TYPE, for example, keeps
 * the network type seen at init until init runs again.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.android.jiajuol.commonlib.R;

/**
 * Values the whole app reads at run time: the API host, the device and app fields sent with every
 * request, the SDK ids and the head bar colours.
 */
public class RunTimeConstant {

    /**
     * Java system property that, when set, replaces HOST in init (e.g. a server on this machine).
     */
    public static final String HOST_PROPERTY = "app.host";

    /**
     * init overwrites this only when the host property is set and non-empty; otherwise it keeps
     * its current value.
     */
    public static String HOST;
    /**
     * Server time minus local time in milliseconds.
     */
    public static long SYNCH_TIMESTAMP = 0;
    public static String SIGN_KEY = "";

    public static String APP_NAME = "zxtk";
    public static String APP_SHOW_NAME;
    public static String APP_IDENTIFIER;
    public static String APP_SHARE_URL = "";
    public static String APP_SHARE_DES = "";
    public static boolean isZyb = false;
    /**
     * These hold color resource ids, not color values, so they must be resolved through Resources
     * before use.
     */
    public static int HEADBGCOLOR = R.color.color_white;
    public static int HEADTEXTCOLOR = R.color.color_black;

    public static String WECHAT_APP_ID = "";
    public static String QQ_APP_ID = "";
    public static String SINA_APP_KEY = "";
    public static String SINA_REDIRECT_URL = "";
    public static String UMENG_APPID = "";
    public static String UMENG_MESSAGE_SECRET = "";
    public static String ANALYZE_APP_ID = "";

    public static String V;
    public static String SERVER_VERSION = "1";
    public static String DEVICE_IMEI;
    public static String DEVICE_ANDROIDID;
    public static String ANDROID_MAC_ID;
    public static String DEVICE_MODEL;
    public static String ROM_NAME;
    public static String ROM_VERSION;
    public static String MAC_OS = "android";
    public static String MAC_OS_V;
    public static String NET_TYPE;

    /**
     * Null until init has run.
     */
    public static Object flagCleanMemoryObj;

    public static void init(Context context) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null && !host.isEmpty()) {
            HOST = host;
        }
        APP_IDENTIFIER = context.getPackageName();
        try {
            V = context.getPackageManager().getPackageInfo(APP_IDENTIFIER, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // V then keeps its previous value, null at first, and init continues with the other
            // fields.
            JLog.e("RunTimeConstant", e.toString());
        }
        APP_SHOW_NAME = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        DEVICE_IMEI = DeviceManager.getIMEI(context);
        DEVICE_ANDROIDID = DeviceManager.getAndroidId(context);
        ANDROID_MAC_ID = DeviceManager.getWIFIMac();
        DEVICE_MODEL = Build.MODEL;
        ROM_NAME = DistinguishRom.getRomName();
        ROM_VERSION = DistinguishRom.getRomVersion();
        MAC_OS_V = Build.VERSION.RELEASE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the active network's type is checked. Wi-Fi gives "wifi", any other type such as
        // cellular or ethernet gives "mobile", and no active network gives "none".
        NET_TYPE = info == null ? "none" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        // Assigned last, so it becomes non-null only after every earlier step of init has finished
        // without throwing.
        flagCleanMemoryObj = new Object();
    }
}
