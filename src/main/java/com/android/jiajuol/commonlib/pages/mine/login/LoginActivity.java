/*
 * Signs a user in by phone and password, by phone and SMS code, or through WeChat, QQ or Weibo
 * OAuth. Each path builds a parameter map whose "action" key names the server operation and hands
 * it to LoginBiz with the shared loginResultObserver. On code "1000" that observer saves the login
 * result and requests user info; getUserInfoObserver then saves it, loads liked ids, reports the
 * login, posts a RefreshEvent and closes the screen. WeChat has no callback here: the code arrives
 * through the static WX_CODE and isWXLogin and is sent from onResume. Each login path shows a
 * loading dialog, which every failure, cancel or finished user-info request dismisses.
 */
package com.android.jiajuol.commonlib.pages.mine.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.biz.newBiz.LoginBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.callbacks.RefreshEvent;
import com.android.jiajuol.commonlib.pages.views.CustomCountDownTimer;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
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
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private HeadView mHeadView;
    private IWXAPI iwxapi; // 微信 AAPI
    private com.tencent.tauth.Tencent mQQTencentApi; // QQ AAPI
    /**
     * Permission scope passed to the QQ SDK login call in doQQLogin.
     */
    private static final String SCOPE = "all";
    private AuthInfo mAuthInfo;
    /**
     * Created in initParams; the Weibo flow finishes only because onActivityResult forwards each
     * result to its authorizeCallBack.
     */
    private SsoHandler mSsoHandler;
    private TextView btnRegainCode;// 重新发送按钮
    private CustomCountDownTimer downTimer;// 获取验证码倒计时器
    /**
     * Static and public so it can be set without an instance; loginByWeChatToken reads it on each
     * onResume while isWXLogin is true.
     */
    public static String WX_CODE = "";
    /**
     * Filled only when empty in loginBySinaToken, so once set it is reused by later Weibo logins
     * in this instance.
     */
    private String token;
    /**
     * Cleared right after the code is sent, so later resumes do not send the same code again.
     */
    public static boolean isWXLogin = false;
    private MineBiz mineBiz;
    private TextView tvLoginByPwd;
    private TextView tvLoginByCode;
    private LinearLayout rlLoginByPwd;
    private EditText textPhone;
    private EditText textPassword;
    private RelativeLayout rlLoginByCode;
    private EditText textPhone1;
    private RelativeLayout stubCode;
    private EditText textCode;
    private TextView tvLogin;
    private TextView tvForgetPwd;
    private ImageButton wexinBtn, qqBtn, sinaBtn;
    private View ll_more_login;
    private TextView textCountDown;
    /**
     * Chooses which form tvLogin submits; initView sets it to false, so the screen opens on the
     * SMS code form.
     */
    private boolean isPwdLogin = true;
    private TextView tvLine;
    private TextView tvLine1;
    /**
     * Set by onClick for each login path, stored through LoginUtil.saveChannel and passed to
     * AnalyzeAgent.onUserLogin on success.
     */
    private String loginChannel;
    /**
     * Indexed by onClick: 0 WeChat, 1 Weibo, 2 QQ, 3 phone and password, 4 phone and SMS code.
     */
    private String[] channel_name = {"weixin", "weibo", "tencent ", "telpass", "telcode"};

    /**
     * 无刷新界面进入登录页面，需要强制退出登录，并且统计场景退出
     */
    public static void startActivityWithForceExit(Context context) {

        LoginUtil.getLoginResult(context).getAuth_token();
        String userId = LoginUtil.getLoginResult(context).getUser_base_id();
        // The logout is reported with the stored channel, user id and login name before deleteAll
        // below, because those values are read from the same stored data that deleteAll removes.
        AnalyzeAgent.getInstance().onUserLogout(
                LoginUtil.getChannel(context),
                userId,
                LoginUtil.getUserInfo(context).getLoginname());
        LoginUtil.deleteAll(context);
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Clears stored login data without reporting a logout, then opens the screen.
     */
    public static void startActivity(Context context) {
        LoginUtil.deleteAll(context);
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
        // An already stored login closes the screen; finish() does not return, so the WeChat check
        // below still runs.
        if (LoginUtil.isUserLogin(getApplicationContext())) {
            finish();
        }
        // After the WeChat auth request, the activity resumes, and this sends any code left in
        // WX_CODE.
        loginByWeChatToken();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page started in onResume under the id from getPageId, "account_login".
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        // SDK clients are created before initView attaches listeners, so any button click finds
        // them set.
        initParams();
        initView();
    }

    @Override
    protected String getPageId() {
        return "account_login";
    }

    private void initParams() {
        mineBiz = new MineBiz(getApplicationContext());
        iwxapi = WXAPIFactory.createWXAPI(this, RunTimeConstant.WECHAT_APP_ID, true);
        // The app id is registered with the WeChat client before doWechatLogin can call sendReq on
        // it.
        iwxapi.registerApp(RunTimeConstant.WECHAT_APP_ID);

        mQQTencentApi = com.tencent.tauth.Tencent.createInstance(RunTimeConstant.QQ_APP_ID, getApplicationContext());

        // The third argument is the comma-separated list of Weibo permissions requested during
        // authorization.
        mAuthInfo = new AuthInfo(this, RunTimeConstant.SINA_APP_KEY, RunTimeConstant.SINA_REDIRECT_URL,
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                        "follow_app_official_microblog");
        // Bound to this activity; doSinaLogin starts authorization with it and onActivityResult
        // feeds the result back.
        mSsoHandler = new SsoHandler(this, mAuthInfo);
    }

    private void initView() {
        initHead();

        tvLoginByPwd = (TextView) findViewById(R.id.tv_login_by_pwd);
        tvLoginByCode = (TextView) findViewById(R.id.tv_login_by_code);
        rlLoginByPwd = (LinearLayout) findViewById(R.id.rl_login_by_pwd);
        textPhone = (EditText) findViewById(R.id.text_phone);
        tvLine = (TextView) findViewById(R.id.tv_line);
        textPassword = (EditText) findViewById(R.id.text_password);
        rlLoginByCode = (RelativeLayout) findViewById(R.id.rl_login_by_code);
        textPhone1 = (EditText) findViewById(R.id.text_phone1);
        tvLine1 = (TextView) findViewById(R.id.tv_line1);
        stubCode = (RelativeLayout) findViewById(R.id.stub_code);
        textCode = (EditText) findViewById(R.id.text_code);
        btnRegainCode = (TextView) findViewById(R.id.btn_regain_code);
        textCountDown = (TextView) findViewById(R.id.text_count_down);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        wexinBtn = (ImageButton) findViewById(R.id.wexinBtn);
        qqBtn = (ImageButton) findViewById(R.id.qqBtn);
        sinaBtn = (ImageButton) findViewById(R.id.sinaBtn);

        ll_more_login = findViewById(R.id.ll_more_login);

        tvLoginByPwd.setOnClickListener(this);
        tvLoginByCode.setOnClickListener(this);
        btnRegainCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        wexinBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
        sinaBtn.setOnClickListener(this);

        // Starts in SMS code mode; tvLoginByPwd switches to password mode.
        isPwdLogin = false;
        setLoginUI(isPwdLogin);
    }

    /**
     * Toggles ll_more_login by sliding it vertically by its own height: showing moves it from 1.0
     * (one height below) up to 0.0, hiding moves it from 0.0 down to 1.0, each over 250 ms.
     */
    private void layoutTranslateAnimation() {
        TranslateAnimation showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        showAnimation.setInterpolator(new DecelerateInterpolator(1));
        showAnimation.setDuration(250);
        // Keeps the view at the animation's last frame after it ends instead of snapping back.
        showAnimation.setFillAfter(true);


        TranslateAnimation hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F);
        hideAnimation.setInterpolator(new AccelerateInterpolator(1));
        hideAnimation.setDuration(250);
        hideAnimation.setFillAfter(true);

        // When showing, the view is made VISIBLE before the animation starts so it can be drawn;
        // when hiding, the animation starts before the view is set to GONE.
        if (ll_more_login.getVisibility() == View.GONE) {
            ll_more_login.setVisibility(View.VISIBLE);
            ll_more_login.startAnimation(showAnimation);
        } else {
            ll_more_login.startAnimation(hideAnimation);
            ll_more_login.setVisibility(View.GONE);
        }
    }

    /**
     * The selected tab gets a transparent background and the other gets color_f9f9f9; the panels
     * use INVISIBLE rather than GONE, so each keeps its layout space while hidden.
     */
    private void setLoginUI(boolean pwdLogin) {
        if (pwdLogin) {
            tvLoginByCode.setBackgroundResource(R.color.color_f9f9f9);
            tvLoginByPwd.setBackgroundResource(android.R.color.transparent);
            rlLoginByPwd.setVisibility(View.VISIBLE);
            rlLoginByCode.setVisibility(View.INVISIBLE);
        } else {
            tvLoginByPwd.setBackgroundResource(R.color.color_f9f9f9);
            tvLoginByCode.setBackgroundResource(android.R.color.transparent);
            rlLoginByPwd.setVisibility(View.INVISIBLE);
            rlLoginByCode.setVisibility(View.VISIBLE);
        }
    }

    private void initHead() {
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitle("\u767b\u5f55");
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();

        int backIcon = R.drawable.back_white;
        // Two app names use a gray back icon; all others use the white one.
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) backIcon = R.drawable.back_gray;

        mHeadView.setLeftBtn(backIcon, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mHeadView.setRightText("\u7acb\u5373\u6ce8\u518c", new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                UmengEventUtil.onEvent(getApplicationContext(), "ACCOUNT_LOGIN_TO_REGISTER");
                RegisterActivity.startActivityForRegiste(LoginActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click, even a tab switch or a resend-code tap, first clears stored login data.
        LoginUtil.deleteAll(getApplicationContext());
        if (view == wexinBtn) {
            loginChannel = channel_name[0];
            doWechatLogin();
        } else if (view == qqBtn) {
            loginChannel = channel_name[2];
            doQQLogin();
        } else if (view == sinaBtn) {
            loginChannel = channel_name[1];
            doSinaLogin();
        } else if (view == tvLogin) {
            UmengEventUtil.onEvent(getApplicationContext(), "ACCOUNT_LOGIN_WJ");
            if ((isPwdLogin)) {
                loginChannel = channel_name[3];
                doNormalLogin(textPhone.getText().toString(), textPassword.getText().toString());
            } else {
                loginChannel = channel_name[4];
                doNormalLoginbyCode(textPhone1.getText().toString(), textCode.getText().toString());
            }
        } else if (view == tvForgetPwd) {
            FindPwdActivity.startActivityForResult(LoginActivity.this);
        } else if (view == tvLoginByPwd) {
            isPwdLogin = true;
            setLoginUI(isPwdLogin);
        } else if (view == tvLoginByCode) {
            isPwdLogin = false;
            setLoginUI(isPwdLogin);
        } else if (view == btnRegainCode) {
            doGetCode();
        }

        // Runs after every click; clicks that do not set loginChannel save its previous value,
        // which is null before any login button is pressed.
        LoginUtil.saveChannel(this, loginChannel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17: result of registration / password recovery, carrying the credentials to log in with
        if (requestCode == 17 || requestCode == FindPwdActivity.REQUEST_RESETPWD_CODE) {
            // On success the returned "username" and "password" extras go straight into a password
            // login without the form fields.
            if (resultCode == RESULT_OK) {
                String userName = data.getStringExtra("username");
                String password = data.getStringExtra("password");
                doNormalLogin(userName, password);
            }
        } else if (requestCode == 11101 ||
                requestCode == 10102) {
            // The two request codes are handed to the QQ SDK's static result handler; this
            // listener does nothing on completion and only shows a toast on error or cancel.
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data,
                    new com.tencent.tauth.IUiListener() {

                        @Override
                        public void onComplete(Object response) {

                        }

                        @Override
                        public void onError(UiError e) {
                            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_failed));

                        }

                        @Override
                        public void onCancel() {
                            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_canceled));

                        }
                    });
        }

        // Sits outside the if-chain, so every result, whatever its request code, also reaches the
        // Weibo handler; it is non-null once initParams has run.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 获取验证码
     */
    private void doGetCode() {
        // An empty phone shows a toast and returns before any request or countdown starts.
        if (TextUtils.isEmpty(textPhone1.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
            return;
        }
        try {
            // A running countdown is cancelled before a new request so two timers never drive the
            // same views.
            if (downTimer != null) {
                downTimer.cancel();
                downTimer = null;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "get_tel_code");
            params.put("phone", textPhone1.getText().toString());
            params.put("type", "3");

            LoginBiz.getInstance(getApplicationContext()).getTelCode(params, new Observer<BaseResponse>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    // Ends the countdown started below; the closure reads the downTimer field when
                    // it runs, so it gets the timer created after this request was sent.
                    downTimer.onFinish();
                    downTimer.cancel();

                }

                @Override
                public void onNext(BaseResponse response) {

                    // Shows the server description whatever the response code is.
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            });
        } catch (Exception e) {
            // A failure while building or sending the request is only logged; the countdown below
            // still starts.
            JLog.e("AlertDialogUtil", e.toString());
        }
        // A 60000 ms countdown ticking every 1000 ms, so 60 ticks; it starts straight after the
        // request is sent, without waiting for the response.
        downTimer = new CustomCountDownTimer(60000, 1000, btnRegainCode, textCountDown);
        downTimer.start();
    }

    /**
     * 一般登录
     */
    private void doNormalLogin(String name, String pwd) {
        // No empty checks here, unlike doNormalLoginbyCode; both the form and onActivityResult
        // call this.
        ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "user_login");
        params.put("loginname", name);
        params.put("passwd", pwd);
        LoginBiz.getInstance(getApplicationContext()).doNormalLogin(params, loginResultObserver);
    }

    private void doNormalLoginbyCode(String phone, String code) {
        // The phone is checked before the code; either one empty shows its own toast and returns
        // before the loading dialog appears.
        if (TextUtils.isEmpty(phone)) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.code_empty));
            return;
        }

        ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);

        HashMap<String, String> params = new HashMap<>();
        params.put("action", "user_login_phone");
        params.put("phone", phone);
        params.put("telcode", code);
        // Uses the same LoginBiz method as the password login; only the "action" value and fields
        // differ.
        LoginBiz.getInstance(getApplicationContext()).doNormalLogin(params, loginResultObserver);
    }

    /**
     * 微信登录
     */
    private void doWechatLogin() {
        UmengEventUtil.onEvent(getApplicationContext(), "ACCOUNT_LOGIN_WEIXIN");
        // Without the WeChat app installed, any loading dialog is dismissed and no request is
        // sent.
        if (!iwxapi.isWXAppInstalled()) {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.wechat_not_installed_tip));
            return;
        }
        ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);
        SendAuth.Req req = new SendAuth.Req();
        // "snsapi_userinfo" asks WeChat for access to the user's profile; the state string is sent
        // with the request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        iwxapi.sendReq(req);
    }

    /**
     * 新浪登录
     */
    private void doSinaLogin() {
        UmengEventUtil.onEvent(getApplicationContext(), "ACCOUNT_LOGIN_WEIBO");
        ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);
        // The AuthListener result arrives only after onActivityResult passes the activity result
        // to mSsoHandler.
        mSsoHandler.authorize(new AuthListener());
    }

    /**
     * QQ登录
     */
    private void doQQLogin() {
        UmengEventUtil.onEvent(getApplicationContext(), "ACCOUNT_LOGIN_QQ");
        ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);
        mQQTencentApi.login(this, SCOPE, new com.tencent.tauth.IUiListener() {

            @Override
            public void onCancel() {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_canceled));
            }

            @Override
            public void onComplete(Object response) {
                // Copies openid, access_token and expires_in into mQQTencentApi so getQQToken in
                // loginByQQToken carries them; a missing key throws JSONException, which is
                // logged, and loginByQQToken still runs.
                JSONObject jsonObject = (JSONObject) response;
                try {
                    String openIDString = jsonObject.getString("openid");
                    String access_token = jsonObject.getString("access_token");
                    String expires_in = jsonObject.getString("expires_in");
                    mQQTencentApi.setOpenId(openIDString);
                    mQQTencentApi.setAccessToken(access_token, expires_in);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                loginByQQToken();
            }

            @Override
            public void onError(UiError e) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_failed));

            }
        });
    }

    /**
     * QQ 登录 第二步
     */
    private void loginByQQToken() {
        // Final so the user-info listener below can fill it before the server call.
        final Map<String, String> params = new HashMap<>();
        params.put("action", "user_login_qq");
        // Built from the QQ token set in doQQLogin's onComplete.
        com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(getApplicationContext(), mQQTencentApi.getQQToken());
        info.getUserInfo(new com.tencent.tauth.IUiListener() {

            @Override
            public void onComplete(Object response) {
                try {
                    // qq_key and access_token are put first, so they are present even if a missing
                    // nickname or figureurl_qq_2 throws; the request is sent in either case.
                    params.put("qq_key", mQQTencentApi.getOpenId());
                    params.put("access_token", mQQTencentApi.getAccessToken());
                    params.put("nickname", ((JSONObject) response).getString("nickname"));
                    params.put("imgfile", ((JSONObject) response).getString("figureurl_qq_2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LoginBiz.getInstance(getApplicationContext()).loginByQQ(params, loginResultObserver);
            }

            @Override
            public void onError(UiError e) {
                JLog.e(TAG, e.toString());
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_failed));

            }

            @Override
            public void onCancel() {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_canceled));
            }
        });
    }

    /**
     * 微信获取CODE号,登录
     */
    private void loginByWeChatToken() {
        // Runs on every onResume; does nothing unless isWXLogin is true.
        JLog.e("loginByWeChatToken", "isWXLogin=" + isWXLogin);

        if (isWXLogin) {
            // The flag is set but no code has arrived: the dialog is dismissed and the flag stays
            // true for the next resume.
            if (StringUtils.isEmpty(WX_CODE)) {
                ProgressDialogUtil.dismissLoadingDialog();
                return;
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_login_weixin");
                params.put("weixin_code", WX_CODE);
                JLog.e("message", "code received");
                LoginBiz.getInstance(getApplicationContext()).loginByWeChat(params, loginResultObserver);
                // Cleared only after the request is handed to LoginBiz.
                isWXLogin = false;
            }
        }
    }

    /**
     * 微博登录,不需要第二步
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid session goes on to the server login; an invalid one ends with a failure
            // toast.
            if (mAccessToken.isSessionValid()) {
                loginBySinaToken(values);
            } else {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_failed));
            }
        }

        @Override
        public void onCancel() {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_canceled));
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_failed));
        }
    }

    private void loginBySinaToken(Bundle values) {
        // The Weibo user id and token come from the same Bundle the SDK returned.
        String uid = values.getString("uid");

        // For example, if a first Weibo login stores token "a", a second login whose bundle holds
        // "b" still sends "a", because the field is no longer empty.
        if (StringUtils.isEmpty(token)) {
            token = values.getString("access_token");
        }

        Map<String, String> params = new HashMap<>();
        params.put("action", "user_login_weibo");
        params.put("uid", uid);
        params.put("access_token", token);

        LoginBiz.getInstance(getApplicationContext()).loginByWeibo(params, loginResultObserver);
    }

    /**
     * Shared by all five login paths; a successful result leads to the user-info request, and the
     * dialog stays open until that request ends.
     */
    Observer<BaseResponse<LoginResult>> loginResultObserver = new Observer<BaseResponse<LoginResult>>() {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // Any transport error closes the dialog and shows the network error toast; nothing is
            // saved.
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            ProgressDialogUtil.dismissLoadingDialog();
            JLog.e("message", e.toString() + "");

        }

        @Override
        public void onNext(BaseResponse<LoginResult> response) {
            JLog.e("message", response.getCode() + "===" + response.getDescription());
            // The server description is shown for both success and failure codes.
            ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
            // "1000" marks success: the login result is saved before the user-info request is
            // started with getUserInfoObserver. Other codes only close the dialog.
            if ("1000".equals(response.getCode())) {
                LoginUtil.saveLoginResult(getApplicationContext(), response.getData());
                LoginUtil.getLoginResult(LoginActivity.this).getAuth_token();
                LoginUtil.getLoginResult(LoginActivity.this).getUser_base_id();
                LoginBiz.getInstance(getApplicationContext()).getUserInfo(getUserInfoObserver);
            } else {
                ProgressDialogUtil.dismissLoadingDialog();
            }
        }
    };

    /**
     * Receives the user info requested after a successful login; both onCompleted and onError
     * close the dialog.
     */
    Observer<BaseResponse<UserInfo>> getUserInfoObserver = new Observer<BaseResponse<UserInfo>>() {

        @Override
        public void onCompleted() {
            // The dialog is closed when the user-info request completes or fails.
            ProgressDialogUtil.dismissLoadingDialog();
        }

        @Override
        public void onError(Throwable e) {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
        }

        @Override
        public void onNext(BaseResponse<UserInfo> response) {
            // On "1000" the user info is saved, liked photo and case ids are loaded, the screen is
            // finished, the login is reported with loginChannel and a RefreshEvent is posted;
            // finish() does not stop the lines after it.
            if (response.getCode().equals("1000")) {
                LoginUtil.saveUserInfo(getApplicationContext(), response.getData());
                mineBiz.getMineLikePhotoIds();
                mineBiz.getMineLikeCaseIds();
                finish();
                AnalyzeAgent.getInstance()
                        .onUserLogin(loginChannel,
                                response.getData().getId(),
                                response.getData().getLoginname());
                EventBus.getDefault().post(new RefreshEvent());
            } else {
                // A failure code only shows its description; the login result saved earlier stays
                // stored.
                ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
            }
        }
    };
}
