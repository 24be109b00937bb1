/*
 * Works out the app's distribution channel name by checking three sources in order: a static
 * in-memory value, then the default SharedPreferences entry if it was saved under the current
 * version code, then the channel that Walle's ChannelReader reads from the installed APK. A
 * channel found in the APK is cached in memory and saved along with the version code, so an app
 * update forces one fresh read of the APK. When nothing is found, the caller's default is returned
 * without being cached.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    private static final String CHANNEL_KEY = "wjchannel";
    private static final String CHANNEL_VERSION_KEY = "wjchannel_version";

    /**
     * A process-wide cache: once it is non-empty, later calls return it at once and ignore their
     * defaultChannel.
     */
    private static String mChannel;


    public static String getChannel(Context context) {
        return getChannel(context, "guanfang");
    }

    public static String getChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(mChannel)) {
            return mChannel;
        }

        mChannel = getChannelBySharedPreferences(context);
        if (!TextUtils.isEmpty(mChannel)) {
            return mChannel;
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        File file = new File(applicationInfo.sourceDir);
        ChannelInfo walleChannelInfo = ChannelReader.get(file);
        if (walleChannelInfo != null) {
            mChannel = walleChannelInfo.getChannel();
        }

        if (!TextUtils.isEmpty(mChannel)) {
            saveChannelBySharedPreferences(context, mChannel);
            return mChannel;
        }

        // The default is not stored, so each later call repeats the preference and APK lookups.
        return defaultChannel;
    }


    /**
     * Returns an empty string when the version code cannot be read, when nothing was saved, or
     * when the saved version differs (for example, saved 41 but now 42), which sends getChannel on
     * to the APK.
     */
    private static String getChannelBySharedPreferences(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = getVersionCode(context);
        if (versionCode == -1) {
            return "";
        }
        int versionCodeBySp = sp.getInt(CHANNEL_VERSION_KEY, -1);
        if (versionCodeBySp == -1) {
            return "";
        }
        if (versionCode != versionCodeBySp) {
            return "";
        }
        return sp.getString(CHANNEL_KEY, "");
    }

    private static void saveChannelBySharedPreferences(Context context, String channel) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CHANNEL_KEY, channel);
        editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
        editor.commit();
    }

    /**
     * A value of -1 marks failure, and getChannelBySharedPreferences treats it as having no cached
     * value.
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the text after the first underscore in the first entry whose name starts with
     * META-INF/ followed by the prefix. For an entry META-INF/abc_x_y, the split yields three
     * parts and substring gives x_y. An entry with no underscore, no matching entry, or an
     * IOException gives an empty string, and the zip is closed in the finally block.
     */
    private static String getChannelFromApk(Context context, String channelPrefix) {
        ZipFile zipfile = null;
        try {
            String apkPath = context.getApplicationInfo().sourceDir;
            String channelPath = "META-INF/" + channelPrefix;
            String channel = "";
            zipfile = new ZipFile(apkPath);

            Enumeration entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement()).getName();
                if (entryName.startsWith(channelPath)) {
                    channel = entryName;
                    break;
                }
            }
            String[] split = channel.split("_");
            if (split != null && split.length >= 2) {
                return channel.substring(split[0].length() + 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
