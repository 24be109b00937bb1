/*
 * Runs every account request through one shared LoginApi. Each public method hands a parameter
 * map, the caller's or one it builds, to the inherited request helper and stores the result in the
 * inherited subscription field, so that field only ever refers to the latest call. The action in
 * the map picks the server operation; the method chosen here only fixes the answer type.
 * userLogout, updateUserImg and reLogin read the stored login through LoginUtil. Get the object
 * through getInstance; reLogin is the one method that acts on the answer itself.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import android.content.Context;

import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observer;

/**
 * 用户账号：注册、登录、第三方登录与绑定、资料修改、退出
 */
public class LoginBiz extends BaseBiz {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static LoginBiz loginBiz;
    private LoginApi loginApi;

    private LoginBiz(Context context) {
        super(context);
        // Built once from the inherited retrofit; every request below goes through it.
        loginApi = retrofit.create(LoginApi.class);
    }

    /**
     * Double-checked creation: only the first caller's context reaches the constructor, and the
     * contexts of later calls are ignored.
     */
    public static LoginBiz getInstance(Context context) {
        if (loginBiz == null) {
            synchronized (LoginBiz.class) {
                if (loginBiz == null) {
                    loginBiz = new LoginBiz(context);
                }
            }
        }
        return loginBiz;
    }

    /**
     * Starts a fresh mutable map holding just the action, so userLogout can add the token before
     * sending.
     */
    private static Map<String, String> action(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        return map;
    }

    /**
     * getTelCode and the bind, unbind, password and profile methods below all use the untyped
     * request call, so their observers get code and description but no typed data.
     */
    public void getTelCode(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(loginApi.request(params), observer);
    }

    /**
     * doNormalLogin, doRegister and the three third-party logins all post through the same login
     * call and parse a LoginResult; only the action and fields in params tell them apart.
     */
    public void doNormalLogin(Map<String, String> params, Observer<BaseResponse<LoginResult>> observer) {
        subscription = request(loginApi.login(params), observer);
    }

    public void doRegister(Map<String, String> params, Observer<BaseResponse<LoginResult>> observer) {
        subscription = request(loginApi.login(params), observer);
    }

    public void loginByQQ(Map<String, String> params, Observer<BaseResponse<LoginResult>> observer) {
        subscription = request(loginApi.login(params), observer);
    }

    public void loginByWeChat(Map<String, String> params, Observer<BaseResponse<LoginResult>> observer) {
        subscription = request(loginApi.login(params), observer);
    }

    public void loginByWeibo(Map<String, String> params, Observer<BaseResponse<LoginResult>> observer) {
        subscription = request(loginApi.login(params), observer);
    }

    /**
     * Binds a QQ, WeChat or Weibo account (told apart by the action) to the user logged in.
     */
    public void bindByQQ(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(loginApi.request(params), observer);
    }

    public void unBind(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(loginApi.request(params), observer);
    }

    public void doResetPwd(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(loginApi.request(params), observer);
    }

    public void doUpdatePwd(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(loginApi.request(params), observer);
    }

    public void bindPhone(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(loginApi.request(params), observer);
    }

    /**
     * Also changes the login name: the action in the map chooses which.
     */
    public void updateUserSex(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(loginApi.request(params), observer);
    }

    public void updateUserNickName(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(loginApi.request(params), observer);
    }

    public void updateUserLocation(Map<String, String> params, Observer<BaseResponse> observer) {
        subscription = request(loginApi.request(params), observer);
    }

    public void getUserInfo(Observer<BaseResponse<UserInfo>> observer) {
        // Sends only the action, with nothing from the caller and no token of its own.
        subscription = request(loginApi.getUserInfo(action("get_user_info")), observer);
    }

    /**
     * The screen clears the stored login right after this call, before the request goes out, so
     * the token is taken along now.
     */
    public void userLogout(Observer<BaseResponse> observer) {
        Map<String, String> map = action("user_logout");
        LoginResult login = LoginUtil.getLoginResult(context);
        // With no stored login the logout still goes out, just without an auth_token.
        if (login != null) {
            map.put("auth_token", login.getAuth_token());
        }
        subscription = request(loginApi.request(map), observer);
    }

    /**
     * Uploads the cropped avatar as multipart; such a body passes the header interceptor unchanged,
     * so the login travels in its own parts.
     */
    public void updateUserImg(String filePath, Observer<BaseResponse> observer) {
        Map<String, RequestBody> parts = new HashMap<>();
        // Each text field becomes its own text/plain part, since the multipart body carries no
        // form map.
        MediaType text = MediaType.parse("text/plain");
        parts.put("action", RequestBody.create(text, "user_update_img"));
        LoginResult login = LoginUtil.getLoginResult(context);
        // Without a stored login, only the action and the image parts are sent.
        if (login != null) {
            parts.put("auth_token", RequestBody.create(text, login.getAuth_token()));
            parts.put("user_base_id", RequestBody.create(text, login.getUser_base_id()));
        }
        File file = new File(filePath);
        // The image part uses user_update_img as its field name, the file's own name as the
        // filename, and an image wildcard as its content type.
        MultipartBody.Part image = MultipartBody.Part.createFormData("user_update_img", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        subscription = request(loginApi.updateUserImg(parts, image), observer);
    }

    /**
     * 应用启动时重连一次登录服务: a stored login gets fresh user info, or is cleared when the server
     * no longer accepts it.
     */
    public void reLogin() {
        // No stored login: nothing is sent, and the previous subscription is left in place.
        if (LoginUtil.getLoginResult(context) == null) {
            return;
        }
        // Uses an observer of its own, so the answer is handled without any screen taking part.
        subscription = request(loginApi.getUserInfo(action("get_user_info")), new Observer<BaseResponse<UserInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the stored login is kept, so a failed request at start
                // does not log the user out.
                JLog.e("reLogin", e.toString());
            }

            @Override
            public void onNext(BaseResponse<UserInfo> response) {
                // 1000 replaces the stored user info with the fresh copy, 1002 wipes everything
                // LoginUtil stores, and any other code changes nothing.
                if ("1000".equals(response.getCode())) {
                    LoginUtil.saveUserInfo(context, response.getData());
                } else if ("1002".equals(response.getCode())) {
                    LoginUtil.deleteAll(context);
                }
            }
        });
    }
}
