/*
 * Process and phone helpers: reading the name of the process the code runs in, and opening the
 * dialer with a prefilled number.
 */
package com.android.jiajuol.commonlib.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class AppUtil {

    /**
     * 当前进程名，如主进程为包名，推送进程为"包名:channel"；取不到时返回""
     */
    public static String getCurrentProcessName(Context context) {
        // On Android 9 and later the name comes straight from Application. Older versions, or a
        // null result, fall back to searching the running processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Application.getProcessName() != null) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Reached when the service or its process list is missing, or when no entry has this pid.
        return "";
    }

    /**
     * 打开拨号界面并填好号码，由用户确认拨打
     */
    public static void dialPhoneNumber(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // NEW_TASK lets a non-Activity context, such as the application context, start the dialer.
        // ACTION_DIAL only shows the number, so no call permission is needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
