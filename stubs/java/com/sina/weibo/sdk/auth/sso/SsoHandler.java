// Stand-in for the Weibo 3.x SDK's sign-in handler (com.sina.weibo.sdk.auth.sso.SsoHandler).
// Weibo is never installed here: authorize answers as when the user closes the sign-in, and no
// Weibo screen is started, so no activity result belongs to it.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onCancel();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
