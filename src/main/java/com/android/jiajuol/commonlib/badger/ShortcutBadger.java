package com.android.jiajuol.commonlib.badger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标
 */
public class ShortcutBadger {

    /**
     * Clears the launcher icon's count through the common badge broadcast; false when the app has
     * no launcher activity to name.
     */
    public static boolean removeCount(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A null intent or component means no launcher activity, so false and nothing is sent.
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        // Launchers that ignore this broadcast show no change; true means only that it was sent.
        context.sendBroadcast(intent);
        return true;
    }
}
