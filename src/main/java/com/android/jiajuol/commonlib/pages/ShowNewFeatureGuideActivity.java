/*
 * Full-screen overlay that shows one feature tip at a time and records in NewFeatureGuideSPUtil
 * which tips have been seen. Callers open it through startActivity with a flag: when the flag is
 * set it shows the subject swipe tip, otherwise it shows the long-press save tip and then the tap
 * tip. The confirm text either moves on to a tap tip that is still unseen or closes the screen,
 * and each tip's flag is stored as soon as the tip is shown.
 */
package com.android.jiajuol.commonlib.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.util.NewFeatureGuideSPUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

public class ShowNewFeatureGuideActivity extends BaseActivity {

    /**
     * Extra key shared by startActivity, which writes it, and initParams, which reads it.
     */
    private static final String ISFROMSUBJECT = "isFromSubject";

    private ImageView mGuideImg;
    private TextView mGuideTextTip;
    private TextView mGuideTextKnow;
    private boolean isFromSubject;

    @Override
    protected String getPageId() {
        // Returns null, so no page id is supplied to the base class.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_new_feature_guide);

        initParams();
        initView();
    }

    private void initParams() {
        if (null != getIntent()) {
            // Defaults to false when the extra is missing, which leads to the non-subject flow.
            isFromSubject = getIntent().getBooleanExtra(ISFROMSUBJECT, false);
        }
    }

    private void initView() {
        mGuideImg = (ImageView) findViewById(R.id.guide_img);
        mGuideTextTip = (TextView) findViewById(R.id.guide_text_tip);
        mGuideTextKnow = (TextView) findViewById(R.id.guide_text_know);
        mGuideTextKnow.setText(Html.fromHtml(getString(R.string.guide_know)));

        if (isFromSubject) {
            mGuideImg.setImageResource(R.drawable.guide_turn_right_left);
            mGuideTextTip.setText(getString(R.string.guide_turn_right_left));
            NewFeatureGuideSPUtil.setSubjectChangeShowed(getApplicationContext(), true);
        } else {
            // Order of cases: the long-press tip if it is unseen; otherwise the tap tip unless
            // APP_NAME equals "zxtk"; otherwise neither branch sets the image or the text.
            if (!NewFeatureGuideSPUtil.isLongClickSaveShowed(getApplicationContext())) {
                mGuideImg.setImageResource(R.drawable.guide_long_click);
                mGuideTextTip.setText(getString(R.string.guide_long_click_to_save));
                NewFeatureGuideSPUtil.setLongClickSaveShowed(getApplicationContext(), true);
            } else if (!"zxtk".equals(RunTimeConstant.APP_NAME)) {
                mGuideImg.setImageResource(R.drawable.guide_click);
                mGuideTextTip.setText(getString(R.string.guide_click));
                NewFeatureGuideSPUtil.setClickOutFullScreenShowed(getApplicationContext(), true);
            }
        }


        mGuideTextKnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example in the non-subject flow: the first tap after the long-press tip switches
                // to the tap tip and returns, and the next tap finds it shown and finishes. When
                // APP_NAME is "zxtk", the flag is still stored and the screen closes at once.
                if (!isFromSubject) {
                    if (!"zxtk".equals(RunTimeConstant.APP_NAME) && !NewFeatureGuideSPUtil.isClickOutFullScreenShowed(getApplicationContext())) {
                        mGuideImg.setImageResource(R.drawable.guide_click);
                        mGuideTextTip.setText(getString(R.string.guide_click));
                        NewFeatureGuideSPUtil.setClickOutFullScreenShowed(getApplicationContext(), true);
                        return;
                    } else {
                        NewFeatureGuideSPUtil.setClickOutFullScreenShowed(getApplicationContext(), true);
                    }
                }
                finish();
            }
        });
    }

    public static void startActivity(Activity currentActivity, boolean isFromSubjectGallery) {
        Intent intent = new Intent();
        intent.setClass(currentActivity, ShowNewFeatureGuideActivity.class);
        intent.putExtra(ISFROMSUBJECT, isFromSubjectGallery);
        currentActivity.startActivity(intent);
        // Replaces the default transition with a fade; overridePendingTransition must follow
        // startActivity to apply to it.
        currentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
