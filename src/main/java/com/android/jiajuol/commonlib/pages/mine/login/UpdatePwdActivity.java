/*
 * Password-change screen for a logged-in user. It checks the old password (when the stored user
 * info says one exists), the new password and its repeat, then sends them through LoginBiz. The
 * has_password flag of the saved UserInfo decides whether the old-password field is shown and
 * required, and whether "pwdold" is sent. On a response code of "1000" the flag is set to "1" and
 * saved, so later visits ask for the old password, and the screen closes.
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
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.biz.newBiz.LoginBiz;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.lorlaren.analyticslib.AnalyzeAgent;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

public class UpdatePwdActivity extends BaseActivity {
    private static String TAG = "UpdatePwdActivity";

    private HeadView mHeadView;
    private EditText textOldPwd;
    private EditText textNewPwd;
    private EditText textNewPwdAgain;
    private TextView btnResetPwd;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, UpdatePwdActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        initViews();
    }

    private void initViews() {
        initHead();
        textOldPwd = (EditText) findViewById(R.id.text_old_pwd);
        // The field shows only when has_password is exactly "1"; any other value, including null,
        // hides it.
        if ("1".equals(LoginUtil.getUserInfo(getApplicationContext()).getHas_password())) {
            textOldPwd.setVisibility(View.VISIBLE);
        } else {
            textOldPwd.setVisibility(View.GONE);
        }
        textNewPwd = (EditText) findViewById(R.id.text_new_pwd);
        textNewPwdAgain = (EditText) findViewById(R.id.text_new_pwd_again);
        btnResetPwd = (TextView) findViewById(R.id.btn_reset_pwd);
        btnResetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doResetPwd();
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
        mHeadView.setTitle(getString(R.string.update_pwd));

        int drawable;

        if (RunTimeConstant.APP_NAME.equals("zxtk") ||
                RunTimeConstant.APP_NAME.equals("zxsj")) {
            drawable = R.drawable.back_gray;
        } else {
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
    protected String getPageId() {
        return "account_modify_pwd";
    }

    private void doResetPwd() {
        // The old password is required only under the same condition that made its field visible
        // in initViews.
        if ("1".equals(LoginUtil.getUserInfo(getApplicationContext()).getHas_password()) && TextUtils.isEmpty(textOldPwd.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.old_pwd_empty));
            return;
        }
        if (TextUtils.isEmpty(textNewPwd.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.new_password_empty));
            return;
        }
        // The comparison is exact and case-sensitive. An empty repeat fails here, because the new
        // password is already known to be non-empty.
        if (!textNewPwd.getText().toString().equals(textNewPwdAgain.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.new_password_different));
            return;
        }
        // The dialog is closed in onCompleted or in onError, whichever one ends the Observer's
        // stream.
        ProgressDialogUtil.showLoadingDialog(this, com.android.jiajuol.commonlib.R.string.pwd_changing);
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "user_update_pwd");
        // For users without a stored password, pwdold is left out of the request entirely rather
        // than sent empty.
        if ("1".equals(LoginUtil.getUserInfo(getApplicationContext()).getHas_password())) {
            params.put("pwdold", textOldPwd.getText().toString());
        }
        params.put("pwd", textNewPwd.getText().toString());
        LoginBiz.getInstance(getApplicationContext()).doUpdatePwd(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(UpdatePwdActivity.this.getApplicationContext(), throwable);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // Shows the server's description text for any response code.
                ToastView.showAutoDismiss(UpdatePwdActivity.this.getApplicationContext(), baseResponse.getDescription());
                if (baseResponse.getCode().equals("1000")) {
                    // Reads the stored user info again, marks it as having a password and saves it
                    // back, so the next visit shows and requires the old-password field.
                    UserInfo userInfo = LoginUtil.getUserInfo(getApplicationContext());
                    userInfo.setHas_password("1");
                    LoginUtil.saveUserInfo(getApplicationContext(), userInfo);
                    finish();
                }
            }
        });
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

}
