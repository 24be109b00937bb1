/*
 * Collects hardware and identity details of the Android device as strings for analytics.
 * getDeviceInfo reads every String and String[] constant of Build by reflection, then adds an
 * installation token, IMEI, Android ID, Wi-Fi MAC and Bluetooth MAC by calling several of the
 * other getters. Each getter swallows or logs its failures and returns null or an empty string, so
 * callers must expect missing values. The IMEI is also cached in a static field shared across
 * calls.
 */
package com.lorlaren.analyticslib.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DeviceManager {
    private static final String TAG = "DeviceManager";
    /**
     * Keeps the last IMEI read. If a later read throws, getIMEI returns this earlier value, or ""
     * if none was ever read.
     */
    private static String sDeviceId = "";

    /**
     * 获取蓝牙MAC地址
     *
     * @return
     */
    public static String getBTMACAddress() {
        String bluetoothAddress = null;
        try {
            // getDefaultAdapter returns null on devices without Bluetooth. The resulting exception
            // is caught here, and null is returned.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            bluetoothAddress = adapter.getAddress();
        } catch (Exception ignored) {
        }
        return bluetoothAddress;
    }

    /**
     * get device info
     *
     * @param cx
     * @return
     */
    public static Map<String, String> getDeviceInfo(Context cx) {
        Map<String, String> info = new HashMap<String, String>();
        // Field names become map keys. A String[] such as {"arm64-v8a","armeabi-v7a"} is joined to
        // "arm64-v8a,armeabi-v7a", and non-string fields such as the long TIME are skipped.
        for (Field f : Build.class.getDeclaredFields()) {
            f.setAccessible(true);
            try {
                if (f.get(null) instanceof String[]) {
                    String[] value = (String[]) f.get(null);
                    info.put(f.getName(), TextUtils.join(",", value));
                } else if (f.get(null) instanceof String) {
                    info.put(f.getName(), f.get(null).toString());
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // These fixed keys are added after the reflection loop, so they overwrite any Build field
        // with the same name. HashMap accepts null values, so a missing identifier is stored as
        // null.
        info.put("uuid", getDeviceToken(cx));
        info.put("imei", getIMEI(cx));
        info.put("android_id", Settings.System.getString(cx.getContentResolver(), Settings.System.ANDROID_ID));
        info.put("wlan_address", getWLANMACAddress(cx));
        info.put("bluetooth_address", getBTMACAddress());
        return info;

    }

    /**
     * Returns the installation id provided by Installation.
     */
    public static String getDeviceToken(Context context) {
        return Installation.id(context);
    }

    /**
     * 获取IMEI号
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                // Without phone-state permission this throws a SecurityException, which is logged
                // and leaves the cached value in place. A null result overwrites the cache.
                sDeviceId = tm.getDeviceId();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return sDeviceId;
    }

    /**
     * 获取唯一标识
     *
     * @param cx
     * @return
     */
    public static String getUuid(Context cx) {
        // Each part falls back to a fixed filler when empty, and the two parts are concatenated
        // with IMEI first. For example, IMEI "123" and Android ID "ab" give "123ab".
        String imei = getIMEI(cx);
        if (isEmpty(imei)) {
            imei = "000000000000000";
        }

        String androidId = Settings.System.getString(cx.getContentResolver(), Settings.System.ANDROID_ID);
        if (isEmpty(androidId)) {
            androidId = "0000000000000000";
        }

        return imei + androidId;
    }

    /**
     * 获取WIFI MAC地址
     *
     * @return
     */
    public static String getWIFIMac() {

        String mac = "";
        Process pp = null;
        try {
            // Runs cat on the wlan0 sysfs address file and keeps the first non-empty line,
            // trimmed. The loop ends when readLine returns null at end of output. A failure leaves
            // the result as "".
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (null != line) {
                line = input.readLine();
                if (!TextUtils.isEmpty(line)) {
                    mac = line.trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * 获取手机MAC地址
     *
     * @param cx
     * @return
     */
    public static String getWLANMACAddress(Context cx) {
        String WLANAddress = null;
        try {
            // Any exception here, such as a missing Wi-Fi service or connection info, leaves the
            // result null.
            WifiManager wifiManager = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            WLANAddress = wifiInfo.getMacAddress();
        } catch (Exception ignored) {
        }
        return WLANAddress;
    }

    /**
     * Whitespace-only text counts as non-empty here, unlike DistinguishRom.isBlank.
     */
    private static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
