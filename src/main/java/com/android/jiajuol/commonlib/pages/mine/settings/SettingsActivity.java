/*
 * Builds the settings screen with rows for user info, feedback, about, clear cache, the price
 * calculator and sharing the app. A single click listener dispatches each row by view id to the
 * matching activity or action. The user block shows the logged-in user's avatar and nickname and
 * is refreshed on each resume, so changes made on the login or profile screens appear on return.
 * onCreate must find the views in initViews before initEvents attaches listeners, because the row
 * fields are null until then.
 */
package com.android.jiajuol.commonlib.pages.mine.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.pages.freeapply.DecorationCalculatorActivity;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.mine.login.UserInfoActivity;
import com.android.jiajuol.commonlib.pages.share.ShareActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.DataCleanUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.analyticslib.AnalyzeAgent;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private HeadView mHeadView;

    //登录信息
    private SimpleDraweeView mine_logo;
    private TextView mine_name;

    private TextView tv_share_app;

    private View rl_suggestion;
    private View rl_about_us;
    private View rl_clear_cache;
    private View rl_get_price;
    private View rl_user_information;
    private View rl_rate;
    private View rl_share_app;


    @Override
    protected String getPageId() {
        // Page id used both for custom page actions in onClick and for the page-end report in
        // onPause.
        return "setting";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_settings);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);

        initParams();
        initViews();
        initEvents();
    }

    private void initParams() {
    }

    /**
     * Relies on initViews having assigned every row field used here; calling it first would throw
     * on a null view.
     */
    private void initEvents() {
        rl_user_information.setOnClickListener(this);
        rl_suggestion.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_get_price.setOnClickListener(this);
        rl_clear_cache.setOnClickListener(this);
        rl_share_app.setOnClickListener(this);

    }

    private void initViews() {
        initHead();

        rl_user_information = findViewById(R.id.rl_user_information);
        rl_suggestion = findViewById(R.id.rl_suggestion);
        rl_about_us = findViewById(R.id.rl_about_us);
        rl_clear_cache = findViewById(R.id.rl_clear_cache);
        rl_get_price = findViewById(R.id.rl_get_price);
        mine_logo = (SimpleDraweeView) findViewById(R.id.mine_logo);
        mine_name = (TextView) findViewById(R.id.user_name);

        tv_share_app = (TextView) findViewById(R.id.tv_share_app);
        rl_share_app = findViewById(R.id.rl_share_app);

        // Fills the user block once during creation; onResume repeats the same call on every
        // return to the screen.
        initLoginData();

        // The share row label is "分享" followed by the app's display name.
        tv_share_app.setText("分享"+RunTimeConstant.APP_SHOW_NAME);


    }

    private void initHead() {
        JLog.v(TAG, "initHead");

        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setTitle(getString(R.string.private_setting));
        int res = R.drawable.back_white;
        // Same icon rule as the other settings pages: gray for "zxtk" and "zxsj", white otherwise.
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            res = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(res, new HeadView.OnButtonClickListener() {

                    @Override
                    public void onClick(View v) {
                        SettingsActivity.this.finish();
                    }
                }

        );

        // Hides both right-hand header buttons, leaving only the back button and title.
        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();
    }

    /**
     * Takes an Activity rather than a plain Context, and logs PERSONAL_SETTING before launching.
     */
    public static void startActivity(Activity context) {
        UmengEventUtil.onEvent(context, "PERSONAL_SETTING");

        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * A null result from LoginUtil.getUserInfo is treated as logged out. In that case the avatar
     * is cleared with an empty Uri and the name shows the login prompt text; otherwise the stored
     * image URL and nickname are shown.
     */
    private void initLoginData() {
        UserInfo user_info = LoginUtil.getUserInfo(this);
        if (user_info != null) {
            mine_logo.setDrawingCacheEnabled(true);//设置ImageView的图片绘图缓存
            mine_logo.setImageURI(Uri.parse(user_info.getImgfile()));
            mine_name.setText(user_info.getNickname());
        } else {
            mine_logo.setImageURI(Uri.parse(""));
            mine_name.setText(getString(R.string.login_text));
        }
    }

    /**
     * Clears the application's cache data through DataCleanUtil. The completion toast is shown
     * once that call returns. The application context is used throughout.
     */
    private void doClearCache() {
        UmengEventUtil.onEvent(getApplicationContext(), "PERSONAL_SETTING_CLEARCACHE");

        DataCleanUtil.cleanApplicationCacheData(getApplicationContext());
        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.clear_cache_finished));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The feedback, about, clear cache and price rows log
        // a custom page action first; the user info and share rows do not.
        int id = v.getId();
        if (id == R.id.rl_suggestion) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "feedback");
            SuggestionActivity.startActivity(this);
        } else if (id == R.id.rl_about_us) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "aboutus");
            AboutUsActivity.startActivity(this);
        } else if (id == R.id.rl_clear_cache) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "clear_cache");
            doClearCache();
        } else if (id == R.id.rl_get_price) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "service");
            DecorationCalculatorActivity.startActivity(this);
        } else if (id == R.id.rl_user_information) {
            // Logged-in users go to their profile and everyone else to login. Either way, onResume
            // reloads the user block when they come back.
            if (LoginUtil.isUserLogin(this)) {
                UserInfoActivity.startActivity(this);
            } else {
                LoginActivity.startActivity(this);
            }
        } else if (id == R.id.rl_share_app) {
            // Opens ShareActivity directly with share_type "app"; no analytics event is sent for
            // this row.
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("share_type", "app");
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up a login, logout or profile change made on a screen opened from
        // this one.
        initLoginData();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);

    }

}
