/*
 * Identifies the ROM family by running getprop for a few system properties, checked in a fixed
 * order, then reads a version property chosen for that family. Each property lookup starts a new
 * process, so getRomName runs up to four getprop calls, and getRomVersion repeats them all before
 * running its own.
 */
package com.android.jiajuol.commonlib.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;

public class DistinguishRom {
    public final static String RUNTIME_MIUI = "ro.miui.ui.version.name";
    public final static String RUNTIME_OPPO = "ro.build.version.opporom";
    public final static String RUNTIME_DISPLAY = "ro.build.display.id";

    public static final String MIUI = "miui";
    public static final String COLOROS = "coloros";
    public static final String FLYME = "Flyme";
    public static final String EMUI = "EMUI";
    public static final String UNKNOW = "unknow";

    public static String getRomName() {

        // Order matters here. A non-blank RUNTIME_MIUI property wins, and its raw value is
        // returned instead of the MIUI constant. Otherwise RUNTIME_OPPO is tested, then substrings
        // of the display id, EMUI before FLYME.
        if (StringUtils.isBlank(getRomProperty(RUNTIME_MIUI)) == false) {
            return getRomProperty(RUNTIME_MIUI);
        } else if (StringUtils.isBlank(getRomProperty(RUNTIME_OPPO)) == false) {
            return COLOROS;
        } else if (getRomProperty(RUNTIME_DISPLAY).contains(EMUI)) {
            return EMUI;
        } else if (getRomProperty(RUNTIME_DISPLAY).contains(FLYME)) {
            return FLYME;
        } else {
            return UNKNOW;
        }
    }

    private static String getRomProperty(String propName) {
        String line = "";
        BufferedReader input = null;
        Process p = null;
        try {
            // Returns the first line of getprop output as readLine gives it. An IOException keeps
            // the empty default.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed only when the reader was opened, and only after it is
            // closed.
            if (input != null) {
                try {
                    input.close();
                    if (p != null) {
                        p.destroy();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    public static String getRomVersion() {
        String runtimeProperty = "";
        String romName = getRomName();
        // Only the four family constants get a property to read. Any other name returns UNKNOW
        // without running another lookup.
        if (MIUI.equals(romName)) {
            runtimeProperty = "ro.build.version.incremental";
        } else if (COLOROS.equals(romName)) {
            runtimeProperty = RUNTIME_DISPLAY;
        } else if (EMUI.equals(romName)) {
            runtimeProperty = RUNTIME_DISPLAY;
        } else if (FLYME.equals(romName)) {
            runtimeProperty = RUNTIME_DISPLAY;
        } else {
            return UNKNOW;
        }
        return getRomProperty(runtimeProperty);
    }
}
