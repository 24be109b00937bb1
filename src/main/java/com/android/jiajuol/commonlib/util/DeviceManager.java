/*
 * Collects device identifiers: the Settings android id, an installation token from the analytics
 * library, the telephony device id, and the wlan0 MAC address read by running a shell command.
 * getIMEI keeps its last reading in a static field shared across calls, and getSoftwareUUID
 * derives a mixed identifier from an android id string.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorlaren.analyticslib.util.Installation;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Locale;

public class DeviceManager {

    private static final String TAG = "DeviceManager";

    /**
     * Holds the last value set by getIMEI, so a later lookup that throws still returns the earlier
     * id.
     */
    private static String sDeviceId = "";

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceToken(Context context) {
        return Installation.id(context);
    }

    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        if (telephonyManager != null) {
            try {
                imei = telephonyManager.getDeviceId();
                sDeviceId = imei;
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }
        }
        // Null, empty or failed lookups fall back to a fixed fifteen-digit constant, so callers
        // never get null or an empty string.
        if (sDeviceId == null || TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = "000000000000000";
        }
        return sDeviceId;
    }

    private static String getSoftwareUUID(String androidId) {
        StringBuilder deviceId = new StringBuilder();
        deviceId.append("D0");

        // Builds "D0" + first half + four picked chars + second half, then upper-cases it. For a
        // 16-char id whose third char is 'a', base is 10, and the picked indices are 11, 3, 11 and
        // 3. A non-hex third char makes parseInt throw.
        deviceId.append(androidId.substring(0, androidId.length() / 2));
        int base = Integer.parseInt(Character.toString(androidId.charAt(2)), 16);

        for (int j = 0; j < 4; j++) {
            deviceId.append(androidId.charAt((base + j * 8 + 1) % androidId.length()));
        }
        deviceId.append(androidId.substring(androidId.length() / 2));
        return deviceId.toString().toUpperCase(Locale.ENGLISH);
    }

    public static String getWIFIMac() {
        String str = "";
        String macSerial = "";
        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Stops at the first non-empty line or at end of output. Any exception keeps the empty
            // default.
            while (str != null) {
                str = input.readLine();
                if (!TextUtils.isEmpty(str)) {
                    macSerial = str.trim();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }
}
