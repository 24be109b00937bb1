// Stand-in for the Umeng Xiaomi push channel registrar (org.android.agoo.xiaomi.MiPushRegistar):
// there is no Xiaomi push service here, so registering accepts the ids and does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
