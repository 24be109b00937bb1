/*
 * Shows the signed-in user's profile and lets the user edit it: avatar, nickname, login name,
 * phone, sex and area. It also binds or unbinds QQ, Weibo and WeChat accounts, and offers logout
 * and password change. onCreate sets up the social SDK handles and views, then posts
 * doGetUserInfo; that call fetches the profile through LoginBiz, stores it with LoginUtil, and
 * initViewsWithData reads the stored copy back to fill the rows. Each edit sends a map whose
 * "action" entry names the operation through LoginBiz; on code "1000" the callback reloads the
 * stored UserInfo, changes one field and saves it again, and on "1002" it forces a new login. The
 * avatar flow runs from the photo dialog to a permission request, then camera or gallery, then
 * ClipImageActivity and the upload, with every result arriving in onActivityResult. Area changes
 * and WeChat authorisation come back through onResume, which reads shared-preference values and
 * LoginActivity statics.
 */
package com.android.jiajuol.commonlib.pages.mine.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.biz.newBiz.LoginBiz;
import com.android.jiajuol.commonlib.callbacks.RefreshEvent;
import com.android.jiajuol.commonlib.pages.freeapply.LocationforApplyDesignActivity;
import com.android.jiajuol.commonlib.pages.mine.avatorselect.ClipImageActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.AlertDialogUtil;
import com.android.jiajuol.commonlib.util.ApplyDesignerSPUtil;
import com.android.jiajuol.commonlib.util.ImageLoaderManager;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.MyDialog;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

/**
 * 更改基本信息界面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each RelativeLayout row gets this activity as its click listener, and onClick tells the rows
     * apart by object identity. The TextViews beside them show the current values.
     */
    private RelativeLayout rlLogo;
    private ImageView imgUserLogo;
    private TextView textNickname;
    private RelativeLayout rlNickname;
    private TextView textPhone;
    private RelativeLayout rlPhone;
    private TextView textUsername;
    private RelativeLayout rlUsername;
    private TextView tvUserSex;
    private RelativeLayout rlSex;
    private TextView tvUserLocation;
    private RelativeLayout rlLocation;
    private TextView tvSinaNickname;
    private TextView tvSinaBind;
    private RelativeLayout rlSina;
    private TextView tvWechatNickname;
    private TextView tvWechatBind;
    private RelativeLayout rlWechat;
    private TextView tvQqNickname;
    private TextView tvQqBind;
    private RelativeLayout rlQq;
    private RelativeLayout rlModifyPwd;
    private Button btnLogout;

    /**
     * Snapshot of the stored profile, refreshed only by initViewsWithData. It stays null until the
     * first fetch finishes, so until then the social rows in onClick always start a new binding
     * instead of an unbind.
     */
    private UserInfo userInfo;
    private HeadView mHeadView;

    /**
     * Shared by the nickname and login-name dialogs; each show call replaces it, and the button
     * listeners read it when they are clicked.
     */
    private MyDialog myDialog;

    /**
     * Log tag for JLog calls in this activity.
     */
    private static String TAG = UserInfoActivity.class.getSimpleName();
    /**
     * Sent as the "type" value of the user_unbind request. The unBind callback also compares
     * against these values to decide which bound flag to clear.
     */
    private static final String UNBIND_TYPE_QQ = "4";
    private static final String UNBIND_TYPE_WECHAT = "5";
    private static final String UNBIND_TYPE_SINA = "6";
    private static final String USER_ID = "userid";
    /**
     * Scope string passed to the QQ login call in doQQLogin.
     */
    private static final String SCOPE = "all"; // 授权范围

    /**
     * Request codes for startActivityForResult and requestPermissions. onActivityResult dispatches
     * only on requestCode, so these codes must stay distinct from each other, from the
     * phone-change code 2 and from the two QQ codes checked there. CROP_RESULT_CODE is passed to
     * ClipImageActivity as its request code.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0x22;
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 0x23;
    private static final int REQUEST_CAMERA_CODE = 0x25;
    private static final int REQUEST_EXTERNAL_STORAGE_CODE = 0x26;
    private static final int CROP_RESULT_CODE = 0x24;
    /**
     * Evaluated once when the class is initialised, so every photo taken in the same process
     * writes to the same file name in the external cache.
     */
    public static final String Camera_TMP = System.currentTimeMillis() + ".png";
    /**
     * File Uri of the pending camera photo. onSaveInstanceState keeps it and onCreate restores it,
     * so a result that arrives after the activity is recreated can still find the file.
     */
    private Uri mUri;
    /**
     * Path of the picked or captured image; after cropping it holds the cropped file path that is
     * uploaded.
     */
    private String logoPath;  //选择或裁剪后的图片位置

    private IWXAPI iwxapi;
    private Tencent mQQTencentApi;
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    /**
     * The index of each entry is the sex code sent to the server: 0 for 保密, 1 for 男, 2 for 女.
     */
    private String[] sexItems = {"保密", "男", "女"};
    /**
     * These four values are refreshed from ApplyDesignerSPUtil on every onResume.
     */
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    /**
     * Set true only when the area row is tapped and cleared in updateUserLocation's onNext.
     * Without it, any resume with stored area values would upload the area again.
     */
    private Boolean isUpLocation = false;

    /**
     * Plain launch helper. It expects no result, so the screen reports back only through the
     * stored user info and the RefreshEvent posted on logout.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取用户所有的信息
     */
    private void doGetUserInfo() {
        // onNext handles the response; onCompleted and onError both close the loading dialog,
        // which the avatar flow keeps open until this refresh ends.
        LoginBiz.getInstance(UserInfoActivity.this.getApplicationContext())
                .getUserInfo(new Observer<BaseResponse<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                        ProgressDialogUtil.dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastView.showNetWorkExceptionAutoDissmiss(UserInfoActivity.this
                                .getApplicationContext(), e);
                        ProgressDialogUtil.dismissLoadingDialog();
                    }

                    @Override
                    public void onNext(BaseResponse<UserInfo> response) {
                        if ("1000".equals(response.getCode())) {
                            LoginUtil.saveUserInfo(UserInfoActivity.this.getApplicationContext(), response.getData());
                            // initViewsWithData reads the profile back from LoginUtil instead of
                            // using the response directly, so the screen always shows the stored
                            // copy.
                            initViewsWithData();
                        } else {
                            // Code "1002" sends the user to a forced re-login, and the server
                            // description is still shown as a toast afterwards.
                            if (response.getCode().equals("1002")) {
                                LoginActivity.startActivityWithForceExit(UserInfoActivity.this);
                            }

                            ToastView.showAutoDismiss(UserInfoActivity.this
                                    .getApplicationContext(), response.getDescription());
                        }
                    }
                });
    }

    /**
     * 退出登录
     */
    private void doLogout() {
        // Asks for confirmation first. Only the left button logs out; the right button just closes
        // the dialog.
        AlertDialogUtil.showTwoButtonDialog(this, getString(R.string
                        .confirm_logout_title),
                null, new AlertDialogUtil.OnClickListener() {
                    @Override
                    public void onLeftButtonClickListener() {
                        String auth_token = LoginUtil.getLoginResult(getApplication())
                                .getAuth_token();
                        String user_base_id = LoginUtil.getLoginResult(getApplication())
                                .getUser_base_id();


                        // Reads the channel, user id and login name from LoginUtil before
                        // deleteAll runs below.
                        AnalyzeAgent.getInstance().onUserLogout(LoginUtil.getChannel
                                (UserInfoActivity
                                        .this), LoginUtil.getUserId(UserInfoActivity.this),
                                LoginUtil.getUserInfo(UserInfoActivity.this).getLoginname());

                        // The server logout is fire-and-forget: every observer callback is empty,
                        // and the local state is cleared right away without waiting for the reply.
                        LoginBiz.getInstance(UserInfoActivity.this.getApplicationContext())
                                .userLogout(new Observer<BaseResponse>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(BaseResponse response) {

                                    }
                                });

                        // Clears the stored login, posts a RefreshEvent to EventBus subscribers,
                        // and closes this screen.
                        LoginUtil.deleteAll(UserInfoActivity.this.getApplicationContext());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent());
                        UserInfoActivity.this.finish();
                    }

                    @Override
                    public void onRightButtonClickListener() {
                    }
                });
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        // Registers the WeChat API with the app id, so doWechatLogin can send auth requests
        // through iwxapi.
        iwxapi = WXAPIFactory.createWXAPI(this, RunTimeConstant.WECHAT_APP_ID, true);
        iwxapi.registerApp(RunTimeConstant.WECHAT_APP_ID);

        // The Tencent instance is kept because doQQLogin stores the token on it, and
        // loginByQQToken later reads it back with getQQToken.
        mQQTencentApi = Tencent.createInstance(RunTimeConstant.QQ_APP_ID, this
                .getApplicationContext());

        // The Weibo AuthInfo carries the app key, the redirect URL and a comma-separated list of
        // requested permissions.
        mAuthInfo = new AuthInfo(this, RunTimeConstant.SINA_APP_KEY,
                RunTimeConstant.SINA_REDIRECT_URL, "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog");
        // SsoHandler is tied to this activity; onActivityResult forwards every result to it so
        // Weibo authorisation can finish.
        mSsoHandler = new SsoHandler(this, mAuthInfo);
    }

    /**
     * 初始化顶部
     */
    private void initHead() {
        // Sets up the title bar: both right buttons are hidden, and the left button closes the
        // screen.
        JLog.v(TAG, "initHead");
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);

        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();

        mHeadView.setTitle(getString(R.string.user_info));

        int icon = R.drawable.back_white;
        // The gray back icon is used only for these two APP_NAME values; every other app gets the
        // white icon.
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            icon = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(icon, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * When WeChat is missing, this closes any loading dialog and shows a tip. Otherwise it shows a
     * loading dialog and sends a SendAuth request. The result is not handled here:
     * loginByWeChatToken, called from onResume, picks up the code from LoginActivity.WX_CODE when
     * LoginActivity.isWXLogin is set.
     */
    private void doWechatLogin() {
        if (!iwxapi.isWXAppInstalled()) {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showAutoDismiss(this.getApplicationContext(), getString(R.string
                    .wechat_not_installed_tip));
            return;
        }
        ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        iwxapi.sendReq(req);
    }

    /**
     * QQ授权登录
     */
    private void doQQLogin() {
        // The loading dialog stays up until a QQ listener, here or in loginByQQToken, dismisses
        // it.
        ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);

        mQQTencentApi.login(this, SCOPE, new com.tencent.tauth.IUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject jsonObject = (JSONObject) o;
                JLog.e("message", "doQQLogin");
                try {
                    // The openid and token are put on mQQTencentApi because loginByQQToken builds
                    // its profile request from mQQTencentApi.getQQToken(). If parsing fails, the
                    // stack trace is printed and loginByQQToken is still called.
                    String openId = jsonObject.getString("openid");
                    String accessToken = jsonObject.getString("access_token");
                    String expires = jsonObject.getString("expires_in");
                    mQQTencentApi.setOpenId(openId);
                    mQQTencentApi.setAccessToken(accessToken, expires);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                loginByQQToken(jsonObject);
            }

            @Override
            public void onCancel() {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(UserInfoActivity.this
                        .getApplicationContext(), getString(R.string.login_canceled));
            }

            @Override
            public void onError(UiError e) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(UserInfoActivity.this
                        .getApplicationContext(), getString(R.string.login_failed));
            }
        });
    }

    /**
     * 新浪授权登录
     */
    private void doSinaLogin() {
        ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);

        mSsoHandler.authorize(new AuthListener());
    }

    /**
     * QQ登录绑定
     */
    private void loginByQQToken(JSONObject jsonObject) {
        // Binds the QQ account in two steps. First it fetches the QQ profile with the stored
        // token, then it sends openid, token, nickname and avatar URL to the server.
        final Map<String, String> paramsMap = new HashMap<>();
        // The map is final because the anonymous profile listener below adds entries to it before
        // the bind call.
        paramsMap.put("action", "user_login_qq");

        try {
            String openId = jsonObject.getString("openid");
            String accessToken = jsonObject.getString("access_token");
            paramsMap.put("qq_key", openId);
            paramsMap.put("access_token", accessToken);
            JLog.e("message", "openId ======" + openId);

            // The QQ profile's "nickname" and "figureurl_qq_2" fields are added as nickname and
            // imgfile. If either is missing, the JSONException is printed and the bind is still
            // sent without them.
            new com.tencent.connect.UserInfo(getApplicationContext(), mQQTencentApi.getQQToken()).getUserInfo(new com.tencent.tauth.IUiListener() {
                @Override
                public void onComplete(Object o) {
                    try {
                        paramsMap.put("nickname", ((JSONObject) o).getString("nickname"));
                        paramsMap.put("imgfile", ((JSONObject) o).getString
                                ("figureurl_qq_2"));
                        JLog.e("message", "nickname===" + ((JSONObject) o).getString("nickname"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JLog.e("message", "bindByQQ`````");
                    LoginBiz.getInstance(UserInfoActivity.this.getApplicationContext())
                            .bindByQQ(paramsMap, new Observer<BaseResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ProgressDialogUtil.dismissLoadingDialog();
                                    ToastView.showNetWorkExceptionAutoDissmiss(
                                            UserInfoActivity.this.getApplicationContext(), e);
                                    JLog.e("message", "onError");
                                }

                                @Override
                                public void onNext(BaseResponse baseResponse) {
                                    ProgressDialogUtil.dismissLoadingDialog();
                                    ToastView.showAutoDismiss(UserInfoActivity.this
                                            .getApplicationContext(), baseResponse.getDescription());

                                    // On success the stored profile is marked bound with "1",
                                    // which onClick and initViewsWithData test. The nickname shown
                                    // is the app profile's nickname, not the QQ one.
                                    if (baseResponse.getCode().equals("1000")) {
                                        UserInfo userInfo = LoginUtil.getUserInfo(UserInfoActivity
                                                .this.getApplicationContext());
                                        userInfo.setUser_qq("1");
                                        tvQqBind.setText(getString(R.string.bind_to_unbind));
                                        tvQqNickname.setText(userInfo.getNickname());
                                        LoginUtil.saveUserInfo(UserInfoActivity.this
                                                .getApplicationContext(), userInfo);
                                    }
                                    JLog.e("message", "onNext");
                                }
                            });
                }

                @Override
                public void onCancel() {
                    ProgressDialogUtil.dismissLoadingDialog();
                    ToastView.showAutoDismiss(UserInfoActivity.this
                            .getApplicationContext(), getString(R.string.login_canceled));
                }

                @Override
                public void onError(UiError e) {
                    JLog.e(TAG, e.toString());
                    ProgressDialogUtil.dismissLoadingDialog();
                    ToastView.showAutoDismiss(UserInfoActivity.this
                            .getApplicationContext(), getString(R.string.login_failed));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定微信登录
     */
    private void loginByWeChatToken() {
        // Runs on every onResume but acts only when LoginActivity.isWXLogin is set. The flag is
        // cleared first so later resumes do not send the same code again; an empty code just
        // closes the loading dialog.
        JLog.e("message", LoginActivity.WX_CODE);

        if (LoginActivity.isWXLogin) {
            LoginActivity.isWXLogin = false;
            if (org.apache.commons.lang3.StringUtils.isEmpty(LoginActivity.WX_CODE)) {
                ProgressDialogUtil.dismissLoadingDialog();
                return;
            }

            final Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("action", "user_login_weixin");
            paramsMap.put("weixin_code", LoginActivity.WX_CODE);
            JLog.e("message", "code=" + LoginActivity.WX_CODE);
            // The WeChat code goes through LoginBiz.bindByQQ; the "action" entry user_login_weixin
            // names the operation.
            LoginBiz.getInstance(UserInfoActivity.this.getApplicationContext())
                    .bindByQQ(paramsMap, new Observer<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ProgressDialogUtil.dismissLoadingDialog();
                            ToastView.showNetWorkExceptionAutoDissmiss(UserInfoActivity.this
                                    .getApplicationContext(), e);
                        }

                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            ProgressDialogUtil.dismissLoadingDialog();
                            ToastView.showAutoDismiss(UserInfoActivity.this
                                    .getApplicationContext(), baseResponse.getDescription());

                            // Success marks WeChat as bound ("1") in the stored profile and
                            // updates only the bind label of the row.
                            if (baseResponse.getCode().equals("1000")) {
                                UserInfo userInfo = LoginUtil.getUserInfo(UserInfoActivity
                                        .this.getApplicationContext());
                                userInfo.setUser_weixin("1");
                                tvWechatBind.setText(getString(R.string.bind_to_unbind));
                                LoginUtil.saveUserInfo(UserInfoActivity.this
                                        .getApplicationContext(), userInfo);
                            }
                        }
                    });
        }
    }

    /**
     * 绑定新浪登录
     */
    private void loginBySinaToken(Bundle bundle) {
        // The bundle is the one AuthListener received after a valid Weibo session; its uid and
        // access_token are sent with action user_login_weibo through bindByQQ.
        String uid = bundle.getString("uid");
        String token = bundle.getString("access_token");

        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "user_login_weibo");
        paramsMap.put("uid", uid);
        paramsMap.put("access_token", token);
        LoginBiz.getInstance(UserInfoActivity.this.getApplicationContext()).bindByQQ(paramsMap,
                new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtil.dismissLoadingDialog();
                        ToastView.showNetWorkExceptionAutoDissmiss(UserInfoActivity.this
                                        .getApplicationContext(),
                                e);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        ProgressDialogUtil.dismissLoadingDialog();
                        ToastView.showAutoDismiss(UserInfoActivity.this
                                .getApplicationContext(), baseResponse.getDescription());

                        // Success marks Weibo as bound ("1") and updates the row label; the stored
                        // profile keeps the new flag for onClick.
                        if (baseResponse.getCode().equals("1000")) {
                            UserInfo userInfo = LoginUtil.getUserInfo(UserInfoActivity
                                    .this.getApplicationContext());
                            userInfo.setUser_weibo("1");
                            tvSinaBind.setText(getString(R.string.bind_to_unbind));
                            LoginUtil.saveUserInfo(UserInfoActivity.this
                                    .getApplicationContext(), userInfo);
                        }

                    }
                });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Must run after setContentView, because it looks up every row by id; initHead also sets
        // mHeadView, which onCreate then uses to post the first fetch.
        initHead();

        rlLogo = (RelativeLayout) findViewById(R.id.rl_logo);
        imgUserLogo = (ImageView) findViewById(R.id.img_user_logo);
        textNickname = (TextView) findViewById(R.id.text_nickname);
        rlNickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        textPhone = (TextView) findViewById(R.id.text_phone);
        rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
        textUsername = (TextView) findViewById(R.id.text_username);
        rlUsername = (RelativeLayout) findViewById(R.id.rl_username);
        tvUserSex = (TextView) findViewById(R.id.tv_user_sex);
        rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
        tvUserLocation = (TextView) findViewById(R.id.tv_user_location);
        rlLocation = (RelativeLayout) findViewById(R.id.rl_location);
        tvSinaNickname = (TextView) findViewById(R.id.tv_sina_nickname);
        tvSinaBind = (TextView) findViewById(R.id.tv_sina_bind);
        rlSina = (RelativeLayout) findViewById(R.id.rl_sina);
        tvWechatNickname = (TextView) findViewById(R.id.tv_wechat_nickname);
        tvWechatBind = (TextView) findViewById(R.id.tv_wechat_bind);
        rlWechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        tvQqNickname = (TextView) findViewById(R.id.tv_qq_nickname);
        tvQqBind = (TextView) findViewById(R.id.tv_qq_bind);
        rlQq = (RelativeLayout) findViewById(R.id.rl_qq);
        rlModifyPwd = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
        btnLogout = (Button) findViewById(R.id.btn_logout);


        rlLogo.setOnClickListener(this);
        rlNickname.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlLocation.setOnClickListener(this);
        rlUsername.setOnClickListener(this);
        rlSina.setOnClickListener(this);
        rlWechat.setOnClickListener(this);
        rlQq.setOnClickListener(this);
        rlModifyPwd.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    /**
     * Called from onResume after the area values are read. It uploads only when both ids are
     * non-blank and isUpLocation is set. For example: tap the area row, pick an area in
     * LocationforApplyDesignActivity, come back, and onResume triggers updateUserLocation, whose
     * reply clears the flag.
     */
    private void initViewsWithCity() {
        JLog.d(TAG, String.format("地区：%s %s", provinceName, cityName));

        if (StringUtils.isNotBlank(provinceId) && StringUtils.isNotBlank(cityId) && isUpLocation) {
            updateUserLocation(provinceId, cityId);
        }
    }

    /**
     * 初始化视图的数据
     */
    private void initViewsWithData() {
        // Reads the profile from LoginUtil and keeps it in this.userInfo for onClick. With no
        // stored profile, only the avatar and password rows lose their click listeners.
        this.userInfo = LoginUtil.getUserInfo(getApplicationContext());

        if (this.userInfo != null) {
            // The avatar loader shows the default_head drawable in place of the image.
            new ImageLoaderManager(R.drawable.default_head, 100).show(this.userInfo
                    .getImgfile(), imgUserLogo);

            // Nickname and login name are set only when non-empty, so the layout's default text
            // stays otherwise; the phone is set as stored.
            if (!TextUtils.isEmpty(this.userInfo.getNickname())) {
                textNickname.setText(this.userInfo.getNickname());
            }

            if (!TextUtils.isEmpty(this.userInfo.getLoginname())) {
                textUsername.setText(this.userInfo.getLoginname());
            }

            textPhone.setText(this.userInfo.getPhone());

            tvUserSex.setText(getUserSexText(this.userInfo.getSex()));

            // Province and city names are joined with no separator, so "A" and "B" give "AB", and
            // a missing part is skipped.
            String city = "";
            if (!TextUtils.isEmpty(this.userInfo.getProvince_name())) {
                city += this.userInfo.getProvince_name();
            }

            if (!TextUtils.isEmpty(this.userInfo.getCity_name())) {
                city += this.userInfo.getCity_name();
            }

            tvUserLocation.setText(city);

            // For each platform, "1" means bound: the row shows the app nickname and the
            // bind_to_unbind label. Any other value, including null, clears the nickname and shows
            // the unbind label.
            if ("1".equals(this.userInfo.getUser_qq())) {
                tvQqNickname.setText(this.userInfo.getNickname());
                tvQqBind.setText(getString(R.string.bind_to_unbind));
            } else {
                tvQqNickname.setText("");
                tvQqBind.setText(getString(R.string.unbind));
            }

            if ("1".equals(this.userInfo.getUser_weibo())) {
                tvSinaNickname.setText(this.userInfo.getNickname());
                tvSinaBind.setText(getString(R.string.bind_to_unbind));
            } else {
                tvSinaNickname.setText("");
                tvSinaBind.setText(getString(R.string.unbind));
            }

            if ("1".equals(this.userInfo.getUser_weixin())) {
                tvWechatNickname.setText(this.userInfo.getNickname());
                tvWechatBind.setText(getString(R.string.bind_to_unbind));
            } else {
                tvWechatNickname.setText("");
                tvWechatBind.setText(getString(R.string.unbind));
            }
        } else {
            rlModifyPwd.setOnClickListener(null);
            rlLogo.setOnClickListener(null);
        }
    }

    /**
     * 弹出修改昵称窗口
     */
    private void showNickNameDialog() {
        // A new dialog is built each time, prefilled with the current nickname.
        myDialog = new MyDialog(this);
        myDialog.setTitle("昵称");
        myDialog.setHintMessage("请输入昵称");

        if (textNickname != null && !TextUtils.isEmpty(textNickname.getText().toString())) {
            myDialog.setMessage(textNickname.getText().toString());
        }

        myDialog.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Empty input just closes the dialog. Otherwise the text view is updated before
                // the request, and updateNickName later saves that text view's content when the
                // server accepts it.
                if (!StringUtils.isEmpty(myDialog.getEditTextString())) {
                    UmengEventUtil.onEvent(getApplicationContext(), "ACCOUNT_EDIT_NICK_CHANGED");
                    textNickname.setText(myDialog.getEditTextString());
                    updateNickName(myDialog.getEditTextString());
                }

                myDialog.dismiss();
            }
        });

        myDialog.setNoOnclickListener("取消", new MyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
            }
        });

        myDialog.show();
    }

    /**
     * 弹出修改登录名窗口
     */
    private void showUserNameDialog() {
        // Same dialog pattern as the nickname, but the login-name text view changes only after the
        // server accepts the new name in updateUserName.
        myDialog = new MyDialog(this);
        myDialog.setTitle("登录名");
        myDialog.setHintMessage("请设置登录名");

        if (textUsername != null && !TextUtils.isEmpty(textUsername.getText().toString())) {
            myDialog.setMessage(textUsername.getText().toString());
        }

        myDialog.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                if (!StringUtils.isEmpty(myDialog.getEditTextString())) {
                    updateUserName(myDialog.getEditTextString());
                }

                myDialog.dismiss();
            }
        });

        myDialog.setNoOnclickListener("取消", new MyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
            }
        });

        myDialog.show();
    }

    /**
     * 更新用户登录名
     */
    private void updateUserName(final String loginName) {
        // Sent through LoginBiz.updateUserSex; the "action" entry user_update_loginname names the
        // operation.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "user_update_loginname");
        paramsMap.put("loginname", loginName);
        LoginBiz.getInstance(UserInfoActivity.this.getApplicationContext()).updateUserSex(paramsMap,
                new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastView.showNetWorkExceptionAutoDissmiss(UserInfoActivity.this
                                        .getApplicationContext(),
                                e);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        ToastView.showAutoDismiss(UserInfoActivity.this
                                .getApplicationContext(), baseResponse.getDescription());

                        // 保存用户信息
                        if ("1000".equals(baseResponse.getCode())) {
                            textUsername.setText(loginName);
                            UserInfo userInfo = LoginUtil.getUserInfo
                                    (UserInfoActivity.this.getApplicationContext());
                            userInfo.setLoginname(loginName);
                            LoginUtil.saveUserInfo(UserInfoActivity.this.getApplicationContext(),
                                    userInfo);
                        } else if (baseResponse.getCode().equals("1002")) {
                            LoginActivity.startActivityWithForceExit(UserInfoActivity.this);
                        }
                    }
                });
    }

    /**
     * 更新用户昵称
     */
    private void updateNickName(String nickName) {
        // No loading dialog is shown; the reply only produces a toast and, on success, a store
        // update.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "user_update_nickname");
        paramsMap.put("nickname", nickName);
        LoginBiz.getInstance(this.getApplicationContext()).updateUserNickName(paramsMap, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(UserInfoActivity.this
                                .getApplicationContext(),
                        e);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                ToastView.showAutoDismiss(UserInfoActivity.this
                        .getApplicationContext(), baseResponse.getDescription());

                // 保存用户信息
                if ("1000".equals(baseResponse.getCode())) {
                    // The stored nickname is taken from textNickname, which showNickNameDialog
                    // already set to the new value before this request.
                    UserInfo userInfo = LoginUtil.getUserInfo(UserInfoActivity.this
                            .getApplicationContext());
                    userInfo.setNickname(textNickname.getText().toString());
                    LoginUtil.saveUserInfo(UserInfoActivity.this
                            .getApplicationContext(), userInfo);
                } else if (baseResponse.getCode().equals("1002")) {
                    LoginActivity.startActivityWithForceExit(UserInfoActivity.this);
                }
            }
        });
    }

    /**
     * 更新地区
     */
    private void updateUserLocation(final String provinceId, final String cityId) {
        // Shows the loading dialog and returns early only when both ids are empty;
        // initViewsWithCity already requires both to be non-blank.
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        if (StringUtils.isEmpty(provinceId) && StringUtils.isEmpty(cityId)) {
            return;
        }
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "user_update_area");
        paramsMap.put("province_id", provinceId);
        paramsMap.put("city_id", cityId);
        LoginBiz.getInstance(UserInfoActivity.this.getApplicationContext())
                .updateUserLocation(paramsMap, new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        ProgressDialogUtil.dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastView.showNetWorkExceptionAutoDissmiss(UserInfoActivity.this
                                        .getApplicationContext(),
                                e);
                        ProgressDialogUtil.dismissLoadingDialog();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // The area text is set from the fields read in onResume, with a space
                        // between the names, for every reply code. isUpLocation is cleared either
                        // way, so the next resume does not send it again.
                        tvUserLocation.setText(String.format("%s %s", provinceName, cityName));
                        isUpLocation = false;

                        // 保存用户信息
                        if ("1000".equals(baseResponse.getCode())) {
                            // Success stores the ids passed in and the names held in the activity
                            // fields.
                            UserInfo userInfo = LoginUtil.getUserInfo(UserInfoActivity.this
                                    .getApplicationContext());
                            userInfo.setProvince_id(provinceId);
                            userInfo.setProvince_name(provinceName);
                            userInfo.setCity_id(cityId);
                            userInfo.setCity_name(cityName);
                            LoginUtil.saveUserInfo(UserInfoActivity.this
                                    .getApplicationContext(), userInfo);
                        } else if (baseResponse.getCode().equals("1002")) {
                            LoginActivity.startActivityWithForceExit(UserInfoActivity.this);
                        }
                    }
                });
    }

    /**
     * Shows a list of sexItems. The tapped index becomes both the shown text and the code sent:
     * tapping 女 gives which 2, sent as "2", which getUserSexText maps back to 女.
     */
    public void change_sex() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(sexItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvUserSex.setText(sexItems[which]);
                // Logs a separate analytics event for each choice: index 0, 1 or anything else.
                UmengEventUtil.onEvent(getApplicationContext(), which == 0 ? "ACCOUNT_EDIT_SEX_SECRET" : (which == 1 ? "ACCOUNT_EDIT_SEX_M" : "ACCOUNT_EDIT_SEX_F"));
                updateUserSex(String.valueOf(which));
            }
        });
        builder.show();
    }

    /**
     * 更新用户性别
     */
    private void updateUserSex(final String sex) {

        // The text view was already changed by change_sex, so the reply only shows a toast, stores
        // the code on "1000" and forces a re-login on "1002".
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "user_update_sex");
        paramsMap.put("sex", sex);
        LoginBiz.getInstance(this.getApplicationContext()).updateUserSex(paramsMap, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(UserInfoActivity.this
                                .getApplicationContext(),
                        e);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                ToastView.showAutoDismiss(UserInfoActivity.this
                        .getApplicationContext(), baseResponse.getDescription());

                // 保存用户信息
                if ("1000".equals(baseResponse.getCode())) {
                    UserInfo userInfo = LoginUtil.getUserInfo(UserInfoActivity.this
                            .getApplicationContext());
                    userInfo.setSex(sex);
                    LoginUtil.saveUserInfo(UserInfoActivity.this
                            .getApplicationContext(), userInfo);
                } else if (baseResponse.getCode().equals("1002")) {
                    LoginActivity.startActivityWithForceExit(UserInfoActivity.this);
                }
            }
        });
    }

    /**
     * 显示选择照片窗口
     */
    private void showPickPhotoPopupWindow() {
        // Offers camera or gallery through PicAdapter. The loading dialog shown on a choice stays
        // up through the permission request, picking and cropping, and closes on a permission
        // denial or when the upload finishes.
        CharSequence[] items = new CharSequence[2];
        items[0] = getString(R.string.camera);
        items[1] = getString(R.string.gallery);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        PicAdapter adapter = new PicAdapter(getApplicationContext(), items);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressDialogUtil.showLoadingDialog(UserInfoActivity.this, R.string.loading);

                if (which == 0) {
                    UmengEventUtil.onEvent(getApplicationContext(), "ACCOUNT_EDIT_ICON_CAMERA");
                    // From API 23 on, the camera or gallery opens from onRequestPermissionsResult
                    // once access is granted. Older versions grant permissions at install, so they
                    // open it directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        UserInfoActivity.this.requestPermissions(new String[]{
                                Manifest.permission.CAMERA
                        }, REQUEST_CAMERA_CODE);
                    } else {
                        // 选择相机
                        getImageFromCamera();
                    }
                } else {
                    // 选择相册
                    UmengEventUtil.onEvent(getApplicationContext(), "ACCOUNT_EDIT_ICON_LIBRARY");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        UserInfoActivity.this.requestPermissions(new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                },
                                REQUEST_EXTERNAL_STORAGE_CODE);
                    } else {
                        getImageFromAlbum();
                    }
                }

                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by identity with the fields set in initViews.
        if (v == rlLogo) {
            showPickPhotoPopupWindow();
        } else if (v == rlModifyPwd) {
            UpdatePwdActivity.startActivity(this);
        } else if (v == btnLogout) {
            // 退出当前登录账号
            doLogout();
        } else if (v == rlPhone) {
            // 跳转到修改手机号界面
            ResetPhoneActivity.startActivityForResult(this);
        } else if (v == rlLocation) {
            // The flag is set before opening the location screen so that the next onResume uploads
            // the chosen area.
            isUpLocation = true;
            UmengEventUtil.onEvent(getApplicationContext(), "ACCOUNT_EDIT_AREA_CHANGED");
            LocationforApplyDesignActivity.startActivity(this);
        } else if (v == rlSex) {
            change_sex();
        } else if (v == rlUsername) {
            showUserNameDialog();
        } else if (v == rlNickname) {
            showNickNameDialog();
        } else if (v == rlQq) {
            // 绑定或解绑QQ
            JLog.e("message", "click===QQbind");
            // Each social row unbinds when the cached profile says "1" and starts that platform's
            // authorisation otherwise.
            if (userInfo != null && "1".equals(userInfo.getUser_qq())) {
                unBind(UNBIND_TYPE_QQ);
            } else {
                doQQLogin();
            }
        } else if (v == rlSina) {
            // 绑定或解绑新浪
            if (userInfo != null && "1".equals(userInfo.getUser_weibo())) {
                unBind(UNBIND_TYPE_SINA);
            } else {
                doSinaLogin();
            }
        } else if (v == rlWechat) {
            // 绑定或解绑微信
            if (userInfo != null && "1".equals(userInfo.getUser_weixin())) {
                unBind(UNBIND_TYPE_WECHAT);
            } else {
                doWechatLogin();
            }
        }
    }

    /**
     * 解除绑定
     */
    private void unBind(final String type) {
        // Sends the platform type and the stored user id with action user_unbind.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "user_unbind");
        paramsMap.put("type", type);
        paramsMap.put("user_base_id", LoginUtil.getUserId(this));
        LoginBiz.getInstance(getApplicationContext()).unBind(paramsMap, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(UserInfoActivity.this
                                .getApplicationContext(),
                        e);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                ToastView.showAutoDismiss(UserInfoActivity.this
                        .getApplicationContext(), baseResponse.getDescription());

                // On success the matching flag is set to "0" and saved; initViewsWithData then
                // redraws every row and refreshes this.userInfo, so the next tap on that row binds
                // again.
                if (baseResponse.getCode().equals("1000")) {
                    UserInfo userInfo = LoginUtil.getUserInfo(UserInfoActivity.this
                            .getApplicationContext());
                    if (type.equals(UNBIND_TYPE_QQ)) {
                        userInfo.setUser_qq("0");
                    } else if (type.equals(UNBIND_TYPE_SINA)) {
                        userInfo.setUser_weibo("0");
                    } else if (type.equals(UNBIND_TYPE_WECHAT)) {
                        userInfo.setUser_weixin("0");
                    }
                    LoginUtil.saveUserInfo(UserInfoActivity.this
                            .getApplicationContext(), userInfo);
                    initViewsWithData();
                }
            }
        });
    }

    /**
     * 根据Uri获取图片的绝对路径
     */
    private String getImagePathFromUri(Uri fileUri) {
        // Resolves a content Uri to a file path through the MediaStore DATA column. Any exception,
        // such as a null cursor or a missing column, is logged and null is returned.
        String path = null;
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(fileUri, filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        } catch (Exception e) {
            JLog.e(TAG, e.toString());
        }
        return path;
    }

    /**
     * 从相册中选择图片
     */
    protected void getImageFromAlbum() {
        // The picked image comes back in onActivityResult under REQUEST_CODE_PICK_IMAGE, and its
        // Uri is in the result intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 通过相机拍照获取图片
     */
    protected void getImageFromCamera() {
        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The photo goes to the app's external cache under Camera_TMP. mUri must survive until
            // onActivityResult reads it back; the camera gets the same file as a content Uri.
            mUri = Uri.fromFile(new File(getExternalCacheDir(), Camera_TMP));
            // The FileProvider authority is the package name plus ".fileprovider", and it must
            // match a provider declared with that authority. Otherwise getUriForFile throws, the
            // catch below only prints it, and no camera starts.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(mUri.getPath())));
            // Lets the camera app write the photo through the content Uri.
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(openCameraIntent, REQUEST_CODE_CAPTURE_CAMEIA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverse of the sexItems indexes: "1" is 男, "2" is 女, and anything else, including null, is 保密.
     */
    private String getUserSexText(String type) {
        if ("1".equals(type)) {
            return "男";
        } else if ("2".equals(type)) {
            return "女";
        } else {
            return "保密";
        }
    }

    /**
     * Dialog adapter for the camera and gallery entries. Each row inflates pick_photo_item anew
     * and casts the root to TextView, so that layout's root must be a TextView.
     */
    private class PicAdapter extends BaseAdapter {
        private Context context;
        private CharSequence[] items;

        public PicAdapter(Context context, CharSequence[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.pick_photo_item, null);
            TextView itemText = (TextView) convertView;
            itemText.setText((CharSequence) getItem(position));
            // getResources here belongs to the enclosing activity, not to the adapter's context.
            itemText.setTextColor(getResources().getColor(R.color.font_black));
            return convertView;
        }
    }

    /**
     * Receives the Weibo SSO result that onActivityResult forwards through mSsoHandler.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle bundle) {
            // Only a valid session moves on to loginBySinaToken with the same bundle. An invalid
            // token closes the loading dialog and shows a failure toast.
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
            if (accessToken.isSessionValid()) {
                loginBySinaToken(bundle);
            } else {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(UserInfoActivity.this.getApplicationContext(), getString(R.string.login_failed));
            }
        }

        @Override
        public void onCancel() {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showAutoDismiss(UserInfoActivity.this.getApplicationContext(), getString(R.string.login_canceled));
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showAutoDismiss(UserInfoActivity.this.getApplicationContext(), getString(R.string.login_failed));
        }
    }

    /**
     * This page id is passed to the analytics page-end call in onPause.
     */
    @Override
    protected String getPageId() {
        return "account_user_info";
    }

    /**
     * 获取权限后的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera request has a single permission, so grantResults[0] is its answer. A grant
        // opens the camera; a denial closes the loading dialog left by the photo choice and shows
        // a toast.
        if (requestCode == REQUEST_CAMERA_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageFromCamera();
            } else {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_camera_permission));
            }
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            // Indexes follow the request order, with 0 for write and 1 for read; the gallery opens
            // if either was granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                getImageFromAlbum();
            } else {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_storage_permission));
            }
        } else {
            return;
        }
    }

    /**
     * 获取照片回调进行裁剪
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled result skips the branches below, but a cancelled QQ or Weibo
        // authorisation still reaches the handlers at the end of this method.
        // Request code 2 is the phone-change result. The returned number is masked before it is
        // shown; the stored user info keeps the digits.
        if (resultCode == RESULT_CANCELED) {
            // Nothing to handle here for a cancelled result.
        } else if (requestCode == 2) {
            if (intent != null) {
                String phone = intent.getStringExtra("phone");
                //组装手机号
                StringBuilder builder = new StringBuilder();
                // Digits at index 3 to 6 become '*', so "12345678901" is shown as "123****8901"
                // and a short "12345" as "123**".
                char[] chars = phone.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    if (i >= 3 && i <= 6) {
                        builder.append('*');
                    } else {
                        builder.append(phone.charAt(i));
                    }
                }
                textPhone.setText(builder.toString());
                //更新用户信息
                UserInfo userInfo = LoginUtil.getUserInfo(getApplicationContext());
                userInfo.setPhone(phone);
                LoginUtil.saveUserInfo(getApplicationContext(), userInfo);
            }
        } else {
            //进行拍照裁剪
            if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
                // Uses mUri, which is restored after recreation, and crops only if the photo file
                // was actually written.
                File file = new File(mUri.getPath());
                if (file.exists()) {
                    logoPath = mUri.getPath();
                    ClipImageActivity.startActivity(this, logoPath, CROP_RESULT_CODE);
                }
            } else {
                if (intent != null) {
                    //进行相册选择裁剪
                    if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                        // A file Uri whose path exists is used as is. Otherwise the Uri is
                        // resolved through MediaStore, which can yield null, and that path is
                        // still handed to ClipImageActivity.
                        Uri fileUri = intent.getData();
                        File file = new File(fileUri.getPath());
                        if (file.exists()) {
                            logoPath = fileUri.getPath();
                        } else {
                            logoPath = getImagePathFromUri(fileUri);
                        }

                        ClipImageActivity.startActivity(this, logoPath, CROP_RESULT_CODE);
                    } else if (requestCode == CROP_RESULT_CODE) {
                        //获取裁剪返回图片的路径
                        logoPath = intent.getStringExtra("crop_image");
                        if (StringUtils.isNotBlank(logoPath)) {
                            LoginBiz.getInstance(getApplicationContext())
                                    .updateUserImg(logoPath, new Observer<BaseResponse>() {
                                        @Override
                                        public void onCompleted() {
                                            ProgressDialogUtil.dismissLoadingDialog();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ProgressDialogUtil.dismissLoadingDialog();
                                            ToastView.showNetWorkExceptionAutoDissmiss
                                                    (UserInfoActivity.this.getApplicationContext(), e);
                                        }

                                        @Override
                                        public void onNext(BaseResponse response) {
                                            // After a successful upload the profile is fetched
                                            // again, so the avatar shown comes from the server's
                                            // reply.
                                            if (response.getCode().equals("1000")) {
                                                doGetUserInfo();
                                            } else {
                                                if (response.getCode().equals("1002")) {
                                                    LoginActivity.startActivityWithForceExit(UserInfoActivity.this);
                                                }

                                                ToastView.showAutoDismiss(UserInfoActivity.this
                                                        .getApplicationContext(), response.getDescription());
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }

        // QQ 登录回调
        if (requestCode == 11101 || requestCode == 10102) {
            // Both QQ request codes are handed to the Tencent SDK. The listener here only toasts
            // on cancel or error; binding starts only from the listener given to
            // mQQTencentApi.login in doQQLogin.
            Tencent.onActivityResultData(requestCode, resultCode, intent, new com.tencent.tauth.IUiListener() {
                @Override
                public void onComplete(Object o) {
                }

                @Override
                public void onCancel() {
                    ToastView.showAutoDismiss(UserInfoActivity.this
                            .getApplicationContext(), getString(R.string.login_canceled));
                }

                @Override
                public void onError(UiError e) {
                    ToastView.showAutoDismiss(UserInfoActivity.this
                            .getApplicationContext(), getString(R.string.login_failed));
                }
            });
        }

        // SSO 授权回调
        if (mSsoHandler != null) {
            // Every result is offered to the Weibo handler, whatever its request code, so it can
            // finish authorisation and call AuthListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the views.
        setContentView(R.layout.activity_userinfo);
        // 设置状态栏颜色
        super.setStatusBar(RunTimeConstant.HEADBGCOLOR);

        initParams();
        initViews();

        if (savedInstanceState != null) {
            // Restores the pending camera Uri under the key that onSaveInstanceState writes.
            mUri = savedInstanceState.getParcelable("camera_uri");
        }

        // Posting to the head view runs the first fetch as a later UI-thread task, after onCreate
        // has returned.
        mHeadView.post(new Runnable() {
            @Override
            public void run() {
                doGetUserInfo();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only saved when a camera capture has been started; onCreate reads it back under the same
        // "camera_uri" key.
        if (mUri != null) {
            outState.putParcelable("camera_uri", mUri);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page with the id from getPageId; onResume starts it again.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
        // Reads whatever area is stored under these keys on every resume, including the first.
        // initViewsWithCity uploads it only after an area-row tap.
        provinceId = ApplyDesignerSPUtil.getValueByKey(this.getApplicationContext(), "province");
        provinceName = ApplyDesignerSPUtil.getValueByKey(this.getApplicationContext(), "province_name");
        cityId = ApplyDesignerSPUtil.getValueByKey(getApplicationContext(), "city");
        cityName = ApplyDesignerSPUtil.getValueByKey(getApplicationContext(), "city_name");

        initViewsWithCity();

        // Runs after every resume, so returning from the WeChat app finishes any pending binding.
        loginByWeChatToken();
    }
}
