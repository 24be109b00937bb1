// Stand-in for the Umeng common SDK (com.umeng.umsdk:common): only what JApplication calls.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /** Accepts the app key, channel, device type and push secret; nothing is sent anywhere. */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
