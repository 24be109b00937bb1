/*
 * Password-recovery screen: the user enters a phone number, asks for a verification code, then
 * submits that code with a new password through LoginBiz. Asking for a code starts a 60-second
 * CustomCountDownTimer. The timer swaps the request button for a countdown label and swaps them
 * back when it ends or the request fails. When the reset request returns the code "1000", the
 * phone number and new password go back as the activity result and the screen closes. The fromPage
 * extra decides whether the register-now link is shown.
 */
package com.android.jiajuol.commonlib.pages.mine.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.newBiz.LoginBiz;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.lorlaren.analyticslib.AnalyzeAgent;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key that carries one of the FROM_* constants; initParams reads it back.
     */
    private static final String FROMPAGE = "fromPage";
    private static String TAG = "ResetPwdActivity";

    public static final int FROM_LOGIN_PAGE = 0;//从登录页进来
    public static final int FROM_USERINFO_PAGE = 1;//从个人信息页进来
    /**
     * Defaults to the user-info case, so a launch without the extra hides the register link.
     */
    private int fromPage = FROM_USERINFO_PAGE;
    private HeadView mHeadView;
    private EditText textPhone1;
    private TextView btnRegainCode;
    private TextView textCountDown;
    private EditText textCode;
    private EditText textNewPwd;
    private TextView btnResetPwd;
    /**
     * The current countdown, or null before the first code request; each request replaces it.
     */
    private CustomCountDownTimer downTimer;

    private View llRegisterContainer;
    private View registerNow; //立即注册

    /**
     * Request code passed to startActivityForResult, so the caller's result callback can match the
     * username and password returned on success.
     */
    public static final int REQUEST_RESETPWD_CODE = 0x11;

    public static void startActivity(Activity activity , int fromPage){
        Intent intent = new Intent(activity, ResetPwdActivity.class);
        intent.putExtra(FROMPAGE , fromPage);
        activity.startActivity(intent);
    }

    /**
     * Launches without the fromPage extra, so the screen takes the default FROM_USERINFO_PAGE and
     * hides the register link. The result set on a successful reset reaches a caller only when it
     * launched the screen this way.
     */
    public static void startActivityForResult(Activity activity){
        Intent intent = new Intent(activity , ResetPwdActivity.class);
        activity.startActivityForResult(intent , REQUEST_RESETPWD_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        // initParams must run before initViews, because initViews reads fromPage to decide whether
        // the register link is visible.
        initParams();
        initViews();
    }

    private void initParams(){
        if(getIntent() != null){
            fromPage = getIntent().getIntExtra(FROMPAGE , FROM_USERINFO_PAGE);
        }
    }

    private void initViews() {
        initHead();
        textPhone1 = (EditText) findViewById(R.id.text_phone1);
        btnRegainCode = (TextView) findViewById(R.id.btn_regain_code);
        textCountDown = (TextView)findViewById(R.id.text_count_down);
        textCode = (EditText) findViewById(R.id.text_code);
        textNewPwd = (EditText) findViewById(R.id.text_new_pwd);
        btnResetPwd = (TextView) findViewById(R.id.btn_reset_pwd);
        llRegisterContainer = findViewById(R.id.ll_register_container);
        registerNow = llRegisterContainer.findViewById(R.id.register_now);
        if(fromPage == FROM_LOGIN_PAGE){
            //如果是登录页进来,则显示立即注册
            llRegisterContainer.setVisibility(View.VISIBLE);
            // The click listener is attached only here, so the registerNow branch of onClick can
            // fire only for launches from the login page.
            registerNow.setOnClickListener(this);
        }
        else{
            //其他情况，则隐藏立即注册
            llRegisterContainer.setVisibility(View.GONE);
        }
        btnRegainCode.setOnClickListener(this);
        btnResetPwd.setOnClickListener(this);
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();
        mHeadView.setTitle(getString(R.string.reset_pwd));

        int drawable;
        // The back icon is gray for these two APP_NAME values and white for every other value.
        if(RunTimeConstant.APP_NAME.equals("zxtk") ||
                RunTimeConstant.APP_NAME.equals("zxsj")){
            drawable = R.drawable.back_gray;
        }
        else{
            drawable = R.drawable.back_white;
        }

        mHeadView.setLeftBtn(drawable, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity against the fields set in initViews.
        if(view == btnRegainCode){
            doGetCode();
        }
        else if(view == btnResetPwd){
            doResetPwd();
        }
        else if(view == registerNow){
            RegisterActivity.startActivity(this);
            // Closes this screen, so going back from registration does not return here.
            finish();
        }
    }

    private void doGetCode() {
        // An empty phone number stops here with a toast, before any timer is touched or any
        // request is sent.
        if(TextUtils.isEmpty(textPhone1.getText().toString())){
            ToastView.showAutoDismiss(getApplicationContext() , getString(R.string.phone_number_empty));
            return;
        }

        try {
            // Cancels a countdown still running from an earlier tap; otherwise its onFinish would
            // show the request button again while the new countdown is still counting.
            if (downTimer != null) {
                downTimer.cancel();
                downTimer = null;
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "get_tel_code");
            params.put("phone", textPhone1.getText().toString());
            params.put("type", "2");

            // The countdown below is created after this call returns, whatever the outcome of the
            // request, including when an exception is caught.
            LoginBiz.getInstance(getApplicationContext()).getTelCode(params, new Observer<BaseResponse>() {
                @Override
                public void onCompleted() {

                }
                @Override
                public void onError(Throwable throwable) {
                    // On failure the countdown ends early: onFinish brings the request button back
                    // at once, and cancel stops further ticks and the scheduled onFinish.
                    ToastView.showNetWorkExceptionAutoDissmiss(ResetPwdActivity.this.getApplicationContext() , throwable);
                    downTimer.onFinish();
                    downTimer.cancel();
                }

                @Override
                public void onNext(BaseResponse baseResponse) {
                    // Shows the server's description text, whatever the response code.
                    ToastView.showAutoDismiss(ResetPwdActivity.this.getApplicationContext() , baseResponse.getDescription());
                }
            });

        } catch (Exception e) {
            JLog.e(TAG, e.toString());
        }

        // 60000 ms in total with a tick every 1000 ms. The constructor already swaps the button
        // for the countdown label, and start begins the ticks.
        downTimer = new CustomCountDownTimer(60 * 1000 , 1000 , btnRegainCode , textCountDown);
        downTimer.start();
    }


    private void doResetPwd() {
        if(TextUtils.isEmpty(textPhone1.getText().toString())){
            ToastView.showAutoDismiss(getApplicationContext() , getString(R.string.phone_number_empty));
            return;
        }
        if(TextUtils.isEmpty(textCode.getText().toString())){
            ToastView.showAutoDismiss(getApplicationContext() , getString(R.string.code_empty));
            return;
        }
        if(TextUtils.isEmpty(textNewPwd.getText().toString())){
            ToastView.showAutoDismiss(getApplicationContext() , getString(R.string.new_password_empty));
            return;
        }
        // The dialog is closed in onCompleted or in onError, whichever one ends the Observer's
        // stream.
        ProgressDialogUtil.showLoadingDialog(this , com.android.jiajuol.commonlib.R.string.pwd_changing);
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "user_update_pwd_by_find");
        params.put("phone", textPhone1.getText().toString());
        params.put("telcode", textCode.getText().toString());
        params.put("pwd", textNewPwd.getText().toString());
        LoginBiz.getInstance(getApplicationContext()).doResetPwd(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(ResetPwdActivity.this.getApplicationContext() , throwable);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                ToastView.showAutoDismiss(ResetPwdActivity.this.getApplicationContext() , baseResponse.getDescription());
                // Only the response code "1000" returns the phone number as username and the new
                // password to the caller, then closes the screen. Any other code leaves the form
                // open for another try.
                if(baseResponse.getCode().equals("1000")){
                    Intent intent = new Intent();
                    intent.putExtra("username" , textPhone1.getText().toString());
                    intent.putExtra("password" , textNewPwd.getText().toString());
                    setResult(RESULT_OK , intent);
                    finish();
                }
            }
        });
    }


    @Override
    protected String getPageId() {
        return "account_reset_pwd";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, which reports under getPageId.
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    /**
     * Static, so it keeps no reference to the activity, only to the two views it toggles.
     */
    private static class CustomCountDownTimer extends CountDownTimer{
        private final TextView btnRegainCode ;
        private final TextView textCountDown ;
        public CustomCountDownTimer(long millisInFuture, long countDownInterval , TextView view , TextView textView) {
            super(millisInFuture, countDownInterval);
            btnRegainCode = view;
            textCountDown = textView;
            // The views swap inside the constructor, so the countdown label shows before start is
            // called.
            btnRegainCode.setVisibility(View.INVISIBLE);
            textCountDown.setVisibility(View.VISIBLE);
        }

        /**
         * Also called directly from the code-request error path to bring the button back early.
         */
        @Override
        public void onFinish() {
            textCountDown.setVisibility(View.INVISIBLE);
            btnRegainCode.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59500 ms left shows as "59s".
            textCountDown.setText( String.valueOf(millisUntilFinished/1000 + "s"));
        }
    };
}
