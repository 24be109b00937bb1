/*
 * Runs the account creation screen: a phone field with an SMS code request, then password and
 * nickname fields and a submit button. One onClick sends taps to doGetCode, to the policy web
 * page, or to doRegister. doGetCode sends a type "1" code request through LoginBiz and starts a
 * 60-second countdown on the request button. doRegister checks that all four fields are filled,
 * posts them with the device token, and on code "1000" saves the login result and fetches the user
 * info. baseResponseObserver handles that fetch: it stores the profile, starts the MineBiz
 * liked-id loads, and returns the phone and password with RESULT_OK before finishing.
 */
package com.android.jiajuol.commonlib.pages.mine.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.biz.newBiz.LoginBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.pages.AppInfoWebViewActivity;
import com.android.jiajuol.commonlib.pages.views.CustomCountDownTimer;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.DeviceManager;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.lorlaren.analyticslib.AnalyzeAgent;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private HeadView mHeadView;
    private static String TAG = "RegisterActivity";
    private TextView btnRegainCode, textCountDown, agreePolicy;
    private TextView btnRegister;
    private EditText textCode, textNewPwd;
    private EditText textPhone1;
    private EditText textNickname;
    /**
     * Shared by doGetCode and the register error handler. It is null until the first code request,
     * and each new request replaces it.
     */
    private CustomCountDownTimer downTimer;
    private MineBiz mineBiz;


    /**
     * Request code used by startActivityForRegiste, so the caller can tell this screen's result
     * apart; on success that result carries the username and password extras.
     */
    public static final int REGISTER_REQUEST_CODE = 0x11;

    /**
     * Starts the screen without asking for a result, so the extras set on success never reach the
     * caller.
     */
    public static void startActivity(Activity aty) {
        Intent intent = new Intent(aty, RegisterActivity.class);
        aty.startActivity(intent);
    }

    public static void startActivityForRegiste(Activity aty) {
        Intent intent = new Intent(aty, RegisterActivity.class);
        aty.startActivityForResult(intent, REGISTER_REQUEST_CODE);
    }

    @Override
    protected String getPageId() {
        return "account_register";
    }

    @Override
    public void onClick(View view) {
        // Matches by identity against the views bound in initViews. Only the three views
        // registered in initEvents reach this method.
        if (view == btnRegainCode) {
            doGetCode();
        } else if (view == agreePolicy) {
            AppInfoWebViewActivity.startActivity(this, true);
        } else if (view == btnRegister) {
            doRegister();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        // Order matters: initEvents sets listeners on views that initViews looks them up first,
        // and mineBiz must exist before a register reply can reach baseResponseObserver.
        initParams();
        initViews();
        initEvents();
    }

    private void initEvents() {
        btnRegainCode.setOnClickListener(this);
        agreePolicy.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();
        mHeadView.setTitle(getString(R.string.register));
        int leftIconNormal = R.drawable.back_white;
        // Apps named "zxtk" or "zxsj" get the gray back arrow; any other APP_NAME gets the white
        // one.
        int leftIcon = (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) ? R.drawable.back_gray : leftIconNormal;
        mHeadView.setLeftBtn(leftIcon, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
    }

    private void initParams() {
        // Used only after a successful user-info fetch, to load the liked photo and case ids.
        mineBiz = new MineBiz(getApplicationContext());
    }


    private void initViews() {
        initHead();
        textPhone1 = (EditText) findViewById(R.id.text_phone1);
        btnRegainCode = (TextView) findViewById(R.id.btn_regain_code);
        textCountDown = (TextView) findViewById(R.id.text_count_down);
        textCode = (EditText) findViewById(R.id.text_code);
        textNickname = (EditText) findViewById(R.id.text_nickname);
        textNewPwd = (EditText) findViewById(R.id.text_new_pwd);
        agreePolicy = (TextView) findViewById(R.id.agree_policy);
        btnRegister = (TextView) findViewById(R.id.btn_register);
    }

    private void doGetCode() {
        //获取验证码
        if (TextUtils.isEmpty(textPhone1.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
            return;
        }
        try {
            // Cancels any running countdown first so two timers never drive the same views.
            if (downTimer != null) {
                downTimer.cancel();
                downTimer = null;
            }
            Map<String, String> params = new HashMap<>();
            params.put("action", "get_tel_code");
            params.put("phone", textPhone1.getText().toString());
            // This screen sends type "1" for the code request; ResetPhoneActivity sends "5" for
            // the same action.
            params.put("type", "1");
            LoginBiz.getInstance(getApplicationContext()).getTelCode(params, new Observer<BaseResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    downTimer.onFinish();
                    downTimer.cancel();
                }

                @Override
                public void onNext(BaseResponse response) {
                    // The server description is shown for every reply. The countdown does not
                    // depend on the reply's code.
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            });
        } catch (Exception e) {
            JLog.e("AlertDialogUtil", e.toString());
        }
        // Starts as soon as the request is sent, without waiting for the reply: 60 * 1000 = 60 000
        // ms with a tick every 1 000 ms, driving the request button and the countdown text.
        downTimer = new CustomCountDownTimer(60 * 1000, 1000, btnRegainCode, textCountDown);
        downTimer.start();
    }

    private void doRegister() {
        // Checks run in a fixed order (phone, password, code, nickname) and stop at the first
        // empty field, so each tap shows at most one toast.
        if (TextUtils.isEmpty(textPhone1.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
            return;
        } else if (TextUtils.isEmpty(textNewPwd.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.new_password_empty));
            return;
        } else if (TextUtils.isEmpty(textCode.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.code_empty));
            return;
        } else if (TextUtils.isEmpty(textNickname.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.nickname_empty));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "user_register");
        params.put("phone", textPhone1.getText().toString());
        params.put("passwd", textNewPwd.getText().toString());
        params.put("telcode", textCode.getText().toString());
        params.put("nickname", textNickname.getText().toString());
        params.put("device_token", DeviceManager.getDeviceToken(getApplicationContext()));
        LoginBiz.getInstance(getApplicationContext()).doRegister(params, new Observer<BaseResponse<LoginResult>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                // downTimer is still null if the user registers without asking for a code while on
                // this screen.
                if (downTimer != null) {
                    downTimer.onFinish();
                    downTimer.cancel();
                }
            }

            @Override
            public void onNext(BaseResponse<LoginResult> response) {
                ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                // Only code "1000" goes on. Any other code leaves the user on this screen with
                // just the server description shown.
                if ("1000".equals(response.getCode())) {
                    AnalyzeAgent.getInstance().onUserRegister(LoginUtil.getChannel(RegisterActivity.this), response.getData().getUser_base_id(), textPhone1.getText().toString());
                    // The login result is saved before getUserInfo is called, and
                    // baseResponseObserver finishes the flow.
                    LoginUtil.saveLoginResult(getApplicationContext(), response.getData());
                    LoginBiz.getInstance(getApplicationContext()).getUserInfo(baseResponseObserver);
                }
            }
        });
    }

    /**
     * Second step of registration, reached only from doRegister's "1000" path. Errors and
     * non-"1000" codes are dropped with no message, so the screen stays open even though the
     * account was already registered and the login result saved.
     */
    Observer<BaseResponse<UserInfo>> baseResponseObserver = new Observer<BaseResponse<UserInfo>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onNext(BaseResponse<UserInfo> userinfoResponse) {
            if (userinfoResponse.getCode().equals("1000")) {
                UserInfo info = userinfoResponse.getData();
                LoginUtil.saveUserInfo(getApplicationContext(), info);
                //注册成功保存喜欢数据
                mineBiz.getMineLikePhotoIds();
                mineBiz.getMineLikeCaseIds();
                Intent i = new Intent();
                // The returned username is the typed phone number, not the nickname.
                i.putExtra("username", textPhone1.getText().toString());
                i.putExtra("password", textNewPwd.getText().toString());
                // setResult comes before finish so the caller gets RESULT_OK with the extras. When
                // the screen was opened with startActivity, nothing is delivered.
                setResult(RESULT_OK, i);
                RegisterActivity.this.finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, which reports the page id "account_register".
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }
}
