// Stand-in for the QQ open SDK's user info request (com.tencent.connect.UserInfo). With no QQ
// sign-in there is no user to ask about: the request ends in onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "not signed in to QQ", "openid: " + token.getOpenId()));
    }
}
