/*
 * Runs the second step of password recovery: it takes the phone number and verification code from
 * the launching intent, asks for the new password twice and sends a reset request through
 * LoginBiz. onCreate reads the extras before building the views, and a click on the reset button
 * runs validation and then the request. Only a response whose code is "1000" sets an OK result
 * carrying the phone and new password and closes the page. onResume and onPause bracket the visit
 * for analytics under the page id.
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

public class FindPwd1Activity extends BaseActivity implements View.OnClickListener {

    private static String TAG = FindPwd1Activity.class.getSimpleName();
    private HeadView mHeadView;
    private EditText textNewPwd, textNewPwdAgain;
    private TextView btnResetPwd;
    /**
     * Both are set only from intent extras in initParams and go into the request unchanged, so
     * they stay null when the page is opened through the no-argument startActivity.
     */
    private String phone, telcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_1);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        // The extras are read before the views are wired, so phone and telcode are in place before
        // any click can reach doResetPwd.
        initParams();
        initViews();
    }

    private void initViews() {
        initHead();
        textNewPwd = (EditText) findViewById(R.id.text_new_pwd);
        textNewPwdAgain = (EditText) findViewById(R.id.text_new_pwd_again);
        btnResetPwd = (TextView) findViewById(R.id.btn_reset_pwd);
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
        int leftIcon = R.drawable.back_white;
        // Two app names get the gray back arrow and every other app name keeps the white one,
        // presumably to suit their header colours.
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
        if (getIntent() != null) {
            phone = getIntent().getStringExtra("phone");
            telcode = getIntent().getStringExtra("telcode");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the reset button has this activity as its click listener, so this is the only
        // branch that does anything.
        if (v == btnResetPwd) {
            doResetPwd();
        }
    }

    /**
     * The first field is checked for emptiness before the fields are compared. For example, with
     * both fields empty the empty-password toast appears; with "abc" and "abd" the mismatch toast
     * appears. Once the fields are equal, a non-empty first field also means a non-empty second
     * one.
     */
    private void doResetPwd() {
        if (TextUtils.isEmpty(textNewPwd.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.new_password_empty));
            return;
        } else if (!textNewPwd.getText().toString().equals(textNewPwdAgain.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.new_password_different));
            return;
        }

        ProgressDialogUtil.showLoadingDialog(this, R.string.pwd_changing);
        Map<String, String> doResetPwdMap = new HashMap<>();
        doResetPwdMap.put("action", "user_update_pwd_by_find");
        doResetPwdMap.put("phone", phone);
        doResetPwdMap.put("telcode", telcode);
        doResetPwdMap.put("pwd", textNewPwd.getText().toString());
        // The loading dialog is dismissed in onCompleted and in onError. The error path also
        // shows a toast.
        LoginBiz.getInstance(getApplicationContext()).doResetPwd(doResetPwdMap, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                ToastView.showAutoDismiss(getApplicationContext(), baseResponse.getDescription());
                // Any other code leaves the page open with only the description toast shown, so
                // the user can edit the fields and try again.
                if (baseResponse.getCode().equals("1000")) {
                    // Gives the caller the phone and new password for logging in. The first step
                    // forwards its caller's request, so the result goes back to that caller.
                    Intent intent = new Intent();
                    intent.putExtra("username", phone);
                    // The password is read from the field again at response time, so it reflects
                    // whatever the field holds when the response arrives.
                    intent.putExtra("password", textNewPwd.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * The forward-result flag only takes effect when the calling activity was itself started for a
     * result and finishes after this call, as FindPwdActivity does.
     */
    public static void startActivity(Activity activity, String userName, String code) {
        Intent intent = new Intent(activity, FindPwd1Activity.class);
        intent.putExtra("phone", userName);
        intent.putExtra("telcode", code);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
    }

    /**
     * No extras are put here, so phone and telcode remain null for the request.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, FindPwd1Activity.class);
        activity.startActivity(intent);
    }

    @Override
    public String getPageId() {
        // This id is sent to analytics in onPause when the page ends.
        return "account_reset_pwd_1";
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(this.getPageId(), null);
    }
}
