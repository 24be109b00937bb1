// Stand-in for the Umeng Huawei push channel registrar (org.android.agoo.huawei.HuaWeiRegister):
// there is no Huawei push service here, so registering accepts the application and does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
