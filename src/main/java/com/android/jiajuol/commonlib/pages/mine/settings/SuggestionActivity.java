/*
 * Collects feedback with an optional contact email and a required message. A text watcher caps the
 * message at a weighted length of 300, where characters encoding to three UTF-8 bytes count as 2
 * and all others count as 1; longer text is trimmed and a toast warns the user. Submitting
 * validates both fields, sends action "feedback" with the message and contact through MineBiz, and
 * closes the page only when the response code is "1000".
 */
package com.android.jiajuol.commonlib.pages.mine.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.Observer;

public class SuggestionActivity extends BaseActivity {
    private HeadView mHeadView;

    private EditText et_email;
    private EditText et_suggestion;
    private Button btn_submit_suggestion;

    @Override
    protected String getPageId() {
        return "setting_feedback";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suggestion);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);

        initParams();
        initViews();
        initEvents();
    }

    public static void startActivity(Context context) {
        // Logs PERSONAL_SETTING_FEEDBACK on every launch through this helper.
        UmengEventUtil.onEvent(context, "PERSONAL_SETTING_FEEDBACK");

        Intent intent = new Intent(context, SuggestionActivity.class);
        context.startActivity(intent);
    }

    private void initParams() {

    }

    /**
     * Must run after initViews, which assigns btn_submit_suggestion.
     */
    private void initEvents() {
        btn_submit_suggestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSubmitSuggestion();
            }
        });
    }

    private void initViews() {
        initHead();

        et_email = (EditText) findViewById(R.id.et_email);
        et_suggestion = (EditText) findViewById(R.id.et_suggestion);
        // The watcher can rewrite this field itself when the message grows past the weighted
        // limit.
        et_suggestion.addTextChangedListener(new SuggestTextWatcher());
        btn_submit_suggestion = (Button) findViewById(R.id.btn_submit_suggestion);

    }

    private void initHead() {
        JLog.v(TAG, "initHead");

        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setTitle(getString(R.string.suggestion));
        int res = R.drawable.back_white;
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            res = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(res, new HeadView.OnButtonClickListener() {

            @Override
            public void onClick(View v) {
                SuggestionActivity.this.finish();
            }
        });

        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();
    }

    /**
     * Checks run in order, and each failure shows a toast and returns before any request is sent.
     * An email is checked only when it is non-blank, so an empty contact is accepted. The message
     * must contain at least one non-whitespace character.
     */
    private void doSubmitSuggestion() {
        UmengEventUtil.onEvent(getApplicationContext(), "PERSONAL_SETTING_FEEDBACK_CT");
        if (StringUtils.isNotBlank(et_email.getText().toString())
                && !LoginUtil.isEmailValid(et_email.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.email_format_invalid));
            return;
        }
        if (StringUtils.isBlank(et_suggestion.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.input_suggestion_tip));
            return;
        }

        // The message is sent as typed, without trimming; the watcher has already kept it within
        // the weighted limit.
        String message = et_suggestion.getText().toString();
        String contact = et_email.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "feedback");
        params.put("message", message);
        params.put("contact", contact);

        MineBiz mineBiz = new MineBiz(getApplicationContext());
        // Results arrive through the Observer callbacks below; nothing happens in onCompleted.
        mineBiz.submitSuggestion(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On any failure, a network-exception toast is shown and the page stays open, so
                // the text is kept for another try.
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // The server's description is shown for every response. Only code "1000" closes
                // the form; any other code leaves the text in place for resubmission.
                ToastView.showAutoDismiss(getApplicationContext(), baseResponse.getDescription());
                if (baseResponse.getCode().equals("1000")) {
                    finish();
                }
            }
        });
    }

    /**
     * Enforces the weighted length limit on the message field after each edit.
     */
    class SuggestTextWatcher implements TextWatcher {
        private String temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check runs on the text after the edit. It only rewrites the field when trimming
            // actually shortened that text to something non-empty.
            temp = s.toString();
            // Empty text needs no check.
            if (!StringUtils.isEmpty(temp)) {
                String content = getLimitSubstring(temp);
                // The setText call below fires this watcher again. On that pass getLimitSubstring
                // returns the already-trimmed text unchanged, so the equals check stops any
                // further rewrite.
                if (!StringUtils.isEmpty(content) && !content.equals(temp)) {
                    ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.suggest_word_number_too_large));
                    et_suggestion.setText(content);
                    // Moves the cursor to the end of the trimmed text; without this, the cursor
                    // position after setText would not follow the user's typing.
                    et_suggestion.setSelection(content.length());
                }
            }
        }

        /**
         * 控制输入字数
         */
        private String getLimitSubstring(String s) {
            int orignLen = s.length();
            int resultLen = 0;
            String temp;
            int count = 0;
            // Walks one char at a time and adds each char's weight to count. For example, 150
            // Chinese characters reach exactly 300 and are kept, and the 151st pushes count to
            // 302. With plain ASCII, the 301st character is the one that goes over.
            for (int i = 0; i < orignLen; i++) {
                temp = s.substring(i, i + 1);
                try {
                    resultLen = temp.getBytes("utf-8").length;
                    if (resultLen == 3) {// utf-8汉字是占3个byte，我们让它算2个。
                        count++;
                    }
                    count++;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // 不允许用一半个汉字，遇到了就来个“断腕求生”。
                if (count > 300) {
                    // The cut excludes char i, the one that crossed the limit. So 151 Chinese
                    // characters come back as the first 150, and a weight-2 character is dropped
                    // whole rather than counted by half.
                    return s.substring(0, i);
                }
            }

            // Text within the limit is returned as the same string, so the caller's equals check
            // sees no change and leaves the field alone.
            return s;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the visit opened by onPageStart in onResume, under the page id
        // "setting_feedback".
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }
}
