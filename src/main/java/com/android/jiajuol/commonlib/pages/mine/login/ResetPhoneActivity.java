/*
 * Lets a signed-in user change the bound phone number by requesting an SMS code for the new number
 * and then submitting it. doGetCode sends a type "5" code request with the current user id and
 * starts the nested 60-second countdown only after a "1000" reply. doBindPhone checks both fields,
 * posts them, and on "1000" returns the new number under PHONE with RESULT_OK. A "1002" reply to
 * the bind request opens LoginActivity through its force-exit entry.
 */
package com.android.jiajuol.commonlib.pages.mine.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.newBiz.LoginBiz;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

public class ResetPhoneActivity extends BaseActivity {
    /**
     * Extra key under which the new number is returned to the caller.
     */
    public static final String PHONE = "phone";
    private HeadView mHeadView;
    private Button btnResetPhone;
    private TextView btnRegainCode, textCountDown;
    private EditText etNewPhoneNum;
    private EditText etTelcode;
    /**
     * Refers to the nested CustomCountDownTimer at the bottom of this file, not the views-package
     * timer that RegisterActivity imports.
     */
    private CustomCountDownTimer downTimer;
    /**
     * Request code passed by startActivityForResult, which also logs the
     * ACCOUNT_EDIT_PHONE_CHANGED event before launching.
     */
    public static final int RESETPHONE_REQUEST = 2;
    public static void startActivityForResult(Activity activity) {
        UmengEventUtil.onEvent(activity, "ACCOUNT_EDIT_PHONE_CHANGED");
        Intent intent = new Intent(activity, ResetPhoneActivity.class);
        activity.startActivityForResult(intent, RESETPHONE_REQUEST);
    }

    @Override
    protected String getPageId() {
        return "account_modify_mobile";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_phone);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        initViews();
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setTitle(getString(R.string.change_bind_phone_num));
        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();
        int leftIconNormal = R.drawable.back_white;
        // Apps named "zxtk" or "zxsj" get the gray back arrow; any other APP_NAME gets the white
        // one.
        int leftIcon = (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) ? R.drawable.back_gray : leftIconNormal;
        mHeadView.setLeftBtn(leftIcon, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                ResetPhoneActivity.this.finish();
            }
        });
    }

    private void initViews() {
        initHead();
        etNewPhoneNum = (EditText) findViewById(R.id.et_new_phone_num);
        etTelcode = (EditText) findViewById(R.id.et_telcode);
        btnRegainCode = (TextView) findViewById(R.id.btn_regain_code);
        textCountDown = (TextView) findViewById(R.id.text_count_down);
        btnRegainCode.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                doGetCode();
            }
        });

        btnResetPhone = (Button) findViewById(R.id.btn_reset_phone);
        btnResetPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads both fields when the button is clicked, so doBindPhone checks the current
                // text.
                doBindPhone(etNewPhoneNum.getText().toString(), etTelcode.getText().toString());
            }
        });
    }

    /** 点击获取验证码按钮，请求服务器，获取验证码**/
    private void doGetCode(){
        // The number is not checked for emptiness here; the request sends whatever the field
        // holds.
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_tel_code");
        params.put("phone", etNewPhoneNum.getText().toString());
        // Type "5" plus user_base_id marks this as a number change. Registration sends type "1"
        // with no user id.
        params.put("type", "5");
        params.put("user_base_id", LoginUtil.getUserId(this));
        LoginBiz.getInstance(getApplicationContext()).getTelCode(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                // downTimer is null until one code request has succeeded, because the timer is
                // only created on a "1000" reply.
                if(downTimer != null) {
                    downTimer.onFinish();
                    downTimer.cancel();
                }
            }

            @Override
            public void onNext(BaseResponse response) {
                ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                // The countdown starts only after the server accepts the request, so a refused
                // number leaves the button usable for another try.
                if(response.getCode().equals("1000")){
                    try{
                        // Cancels the previous timer so it stops ticking into the same text view.
                        if(downTimer != null){
                            downTimer.cancel();
                            downTimer = null;
                        }
                    }catch (Exception e){
                        JLog.e(TAG, e.toString());
                    }
                    downTimer = new CustomCountDownTimer(60 * 1000, 1000, btnRegainCode, textCountDown);
                    downTimer.start();
                }

            }
        });
    }

    private void doBindPhone(String phoneNo, String telCode) {
        // Phone is checked before code, stopping at the first empty field with a single toast.
        if(TextUtils.isEmpty(phoneNo)) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
            return;
        } else if(TextUtils.isEmpty(telCode)) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.code_empty));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("action", "user_update_phone");
        params.put("phone", etNewPhoneNum.getText().toString());
        params.put("telcode", etTelcode.getText().toString());

        LoginBiz.getInstance(getApplicationContext()).bindPhone(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse response) {
                ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                // Only "1000" closes the screen, returning the number passed in as phoneNo. Other
                // codes just show the description.
                if(response.getCode().equals("1000")){
                    Intent intent = new Intent();
                    intent.putExtra(PHONE, phoneNo);
                    setResult(RESULT_OK, intent);
                    finish();
                }else if(response.getCode().equals("1002")){
                    // For "1002" this opens LoginActivity through startActivityWithForceExit; this
                    // method does not finish the screen itself.
                    LoginActivity.startActivityWithForceExit(ResetPhoneActivity.this);
                }
            }
        });

    }

    /**
     * The constructor hides the request button and shows the counter right away, so creating the
     * timer changes the UI even before start(). onFinish brings the button back. When the error
     * handler calls it directly, the views reset and the cancel that follows stops any more ticks.
     */
    private static class CustomCountDownTimer extends CountDownTimer {
        private final TextView btnRegainCode;
        private final TextView textCountDown;

        public CustomCountDownTimer(long millisInFuture, long countDownInterval, TextView btnRegainCode, TextView textCountDown) {
            super(millisInFuture, countDownInterval);
            this.btnRegainCode = btnRegainCode;
            this.textCountDown = textCountDown;
            this.btnRegainCode.setVisibility(View.INVISIBLE);
            this.textCountDown.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, by integer division: 59 400 ms shows "59s" and 999 ms shows
            // "0s".
            textCountDown.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            textCountDown.setVisibility(View.INVISIBLE);
            btnRegainCode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, which reports the page id "account_modify_mobile".
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }
}
