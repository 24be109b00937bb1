/*
 * Works out which vendor ROM the device runs by reading system properties through the getprop
 * shell command. getRomName checks properties in a fixed priority order and returns a ROM label.
 * getRomVersion maps that label to the property holding the version and reads it. Every lookup
 * starts a new process, so getRomVersion spawns several processes through getRomName before its
 * own read.
 */
package com.lorlaren.analyticslib.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DistinguishRom {
    /**
     * 小米
     */
    public static final String MIUI = "";
    /**
     * 魅族
     */
    public static final String FLYME = "Flyme";
    /**
     * 华为
     */
    public static final String EMUI = "EMUI";
    /**
     * 欧珀
     */
    public static final String COLOROS = "coloros";
    /**
     * 未知
     */
    public static final String UNKNOW = "unknow";
    /**
     * 小米
     */
    public static final String RUNTIME_MIUI = "";
    /**
     * The display id is searched case-sensitively for the EMUI and FLYME substrings.
     */
    public static final String RUNTIME_DISPLAY = "ro.build.display.id";
    public static final String RUNTIME_OPPO = "ro.build.version.opporom";

    /**
     * The order decides ties: the MIUI property, then any Oppo ROM property, then the display id
     * containing "EMUI", then "Flyme". For example, a display id of "EMUI 9.1" with no Oppo
     * property gives EMUI. The MIUI branch returns the property value itself rather than a
     * constant, and it runs getprop again to fetch it.
     */
    public static String getRomName() {
        if (!isBlank(getRomProperty(RUNTIME_MIUI))) {
            return getRomProperty(RUNTIME_MIUI);
        }
        if (!isBlank(getRomProperty(RUNTIME_OPPO))) {
            return COLOROS;
        }
        if (getRomProperty(RUNTIME_DISPLAY).contains(EMUI)) {
            return EMUI;
        }
        if (getRomProperty(RUNTIME_DISPLAY).contains(FLYME)) {
            return FLYME;
        }

        return UNKNOW;
    }

    /**
     * Returns the first line of getprop output. It returns "" if the process cannot start, and
     * null if the output is empty.
     */
    private static String getRomProperty(String propertyName) {
        BufferedReader bufferedReader = null;
        Process p = null;
        String value = "";
        try {
            p = Runtime.getRuntime().exec("getprop " + propertyName);
            bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()),
                    1024);
            value = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();

                    // The process is only destroyed when the reader was created, and only if close
                    // did not throw first.
                    if (p != null) {
                        p.destroy();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * The version property is chosen from the ROM label. The MIUI label reads the incremental
     * build property, while ColorOS, EMUI and Flyme read the display id. Any other label returns
     * UNKNOW without spawning another process.
     */
    public static String getRomVersion() {
        String romName = getRomName();
        String propertyName;
        if (MIUI.equals(romName)) {
            propertyName = "ro.build.version.incremental";
        } else if (COLOROS.equals(romName) || EMUI.equals(romName) || FLYME
                .equals(romName)) {
            propertyName = "ro.build.display.id";
        } else {
            return UNKNOW;
        }
        return getRomProperty(propertyName);
    }

    /**
     * Returns true for null, empty or all-whitespace text. For example, "  " gives true and " a"
     * gives false.
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
