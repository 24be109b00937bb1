/*
 * Runs the first step of password recovery: it collects a phone number, requests an SMS
 * verification code for it and passes the phone number and code to FindPwd1Activity. doGetCode
 * validates the number, cancels any running countdown, sends the code request and starts a
 * 60-second CustomCountDownTimer. While the timer runs, the resend button is hidden and the
 * remaining seconds are shown. The next button checks only locally that the number is valid and a
 * code was typed; the server checks the code later, in the reset request. downTimer is shared
 * between the click handler and the request's error callback.
 */
package com.android.jiajuol.commonlib.pages.mine.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.lorlaren.analyticslib.AnalyzeAgent;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = FindPwdActivity.class.getSimpleName();
    private HeadView mHeadView;
    private EditText textPhone1, textCode;
    private TextView btn_next, btnRegainCode, textCountDown;
    /**
     * This request code is passed to startActivityForResult so the caller's result handler can
     * recognise the reset flow; the result itself is set later by FindPwd1Activity.
     */
    public static final int REQUEST_RESETPWD_CODE = 0x111;
    /**
     * This holds the current countdown. It is replaced on every code request and read by the
     * request's error callback to restore the resend button.
     */
    private CustomCountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        initParams();
        initViews();
    }

    private void initViews() {
        initHead();
        textPhone1 = (EditText) findViewById(R.id.text_phone1);
        btnRegainCode = (TextView) findViewById(R.id.btn_regain_code);
        textCountDown = (TextView) findViewById(R.id.text_count_down);
        textCode = (EditText) findViewById(R.id.text_code);
        btn_next = (TextView) findViewById(R.id.btn_next);
        btnRegainCode.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        // When an edit inserts at least one character (after > 0), the next button switches to the
        // selector background. Deletions (after == 0) leave the background as it is.
        textCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (after > 0) {
                    btn_next.setBackgroundDrawable(getDrawable(R.drawable.selector_login_button));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();
        mHeadView.setTitle(getString(R.string.reset_pwd));
        int leftIcon = R.drawable.back_white;
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            leftIcon = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(leftIcon, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initParams() {

    }

    @Override
    public void onClick(View v) {
        if (v == btnRegainCode) {
            doGetCode();
        } else if (v == btn_next) {
            // The checks run in this order: empty phone, invalid phone format, empty code. Only
            // the first failure's toast is shown; for example, with an empty phone and an empty
            // code, only the phone-empty toast appears.
            if (TextUtils.isEmpty(textPhone1.getText().toString())) {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
            } else if (!LoginUtil.isPhoneNumberValid(textPhone1.getText().toString())) {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_phone_format_invalid));
            } else if (TextUtils.isEmpty(textCode.getText().toString())) {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.code_empty));
            } else {
                // This activity finishes right after launching the next step so the forwarded
                // result from FindPwd1Activity goes straight to whoever started this page.
                FindPwd1Activity.startActivity(this, textPhone1.getText().toString(), textCode.getText().toString());
                finish();
            }
        }
    }

    private void doGetCode() {
        if (TextUtils.isEmpty(textPhone1.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
            return;
        } else if (!LoginUtil.isPhoneNumberValid(textPhone1.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_phone_format_invalid));
            return;
        }

        try {
            // The previous timer is cancelled so that two timers do not drive the same button and
            // label at once.
            if (downTimer != null) {
                downTimer.cancel();
                downTimer = null;
            }

            Map<String, String> getTelCodeMap = new HashMap<>();
            getTelCodeMap.put("action", "get_tel_code");
            getTelCodeMap.put("phone", textPhone1.getText().toString());
            getTelCodeMap.put("type", "2");

            LoginBiz.getInstance(getApplicationContext()).getTelCode(getTelCodeMap, new Observer<BaseResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    // Calling onFinish directly shows the resend button again at once instead of
                    // waiting out the 60 seconds; cancel then stops any further ticks.
                    downTimer.onFinish();
                    downTimer.cancel();
                }

                @Override
                public void onNext(BaseResponse baseResponse) {
                    // The server's description is shown whatever the response code is, so both
                    // success and failure messages come from the server.
                    ToastView.showAutoDismiss(getApplicationContext(), baseResponse.getDescription());
                }
            });
        } catch (Exception e) {
            // An exception while sending the request is only logged; the countdown below still
            // starts.
            JLog.e(TAG, e.toString());
        }

        // The countdown starts as soon as the request is sent, not when the response arrives. It
        // lasts 60000 ms and ticks every 1000 ms, so onTick shows a falling seconds count such as
        // "59s".
        downTimer = new CustomCountDownTimer(60000, 1000, btnRegainCode, textCountDown);
        downTimer.start();
    }

    /**
     * Being static, the timer holds only the two views and no implicit reference to the activity.
     */
    private static class CustomCountDownTimer extends CountDownTimer {
        private final TextView btnRegainCode;
        private final TextView textCountDown;

        public CustomCountDownTimer(long millisInFuture, long countDownInterval, TextView btnRegainCode, TextView textCountDownTime) {
            super(millisInFuture, countDownInterval);
            this.btnRegainCode = btnRegainCode;
            this.textCountDown = textCountDownTime;
            // Visibility is swapped in the constructor, so the resend button is hidden as soon as
            // the timer is created, before start is called.
            this.btnRegainCode.setVisibility(View.INVISIBLE);
            this.textCountDown.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            textCountDown.setVisibility(View.INVISIBLE);
            btnRegainCode.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction; for example, 45500 ms left shows "45s".
            textCountDown.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * The result for this request comes back through FindPwd1Activity's forwarded result, because
     * this page finishes after launching it.
     */
    public static void startActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, FindPwdActivity.class);
        activity.startActivityForResult(intent, REQUEST_RESETPWD_CODE);
    }

    /**
     * When started this way the page has no caller waiting for a result, so the forwarded result
     * has no receiver.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, FindPwdActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public String getPageId() {
        // This id is reported to analytics in onPause.
        return "account_reset_pwd";
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This pairs with onPageEnd in onPause, so each foreground visit is recorded once.
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(this.getPageId(), null);
    }
}
