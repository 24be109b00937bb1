/*
 * Builds the "Mine" tab: a header styled from RunTimeConstant, an avatar and name read from the
 * stored login info, and a set of rows whose clicks are all handled by onClick. onViewCreated must
 * run initViews before initEvents, because the listeners are attached to the fields that initViews
 * looks up. The avatar and name are re-read on every onResume, so changes made in the login or
 * profile screens show up on return. Page start and end are reported to AnalyzeAgent as the tab's
 * visibility changes.
 */
package com.android.jiajuol.commonlib.pages.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.pages.decorationsubject.OtherCollectionActivity;
import com.android.jiajuol.commonlib.pages.freeapply.DecorationCalculatorActivity;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.mine.login.UserInfoActivity;
import com.android.jiajuol.commonlib.pages.mine.settings.AboutUsActivity;
import com.android.jiajuol.commonlib.pages.mine.settings.SuggestionActivity;
import com.android.jiajuol.commonlib.pages.share.ShareActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.DataCleanUtil;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.android.jiajuol.commonlib.util.WxShareProgram;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

public class NewMineFragment extends BaseFragment implements View.OnClickListener {

    private HeadView mHeadView;
    private View rl_user_information;
    private View rl_suggestion;
    private View rl_about_us;
    private View rl_clear_cache;
    private View rl_get_price;
    private View rl_share_app;
    private View rl_mine_collect;
    private View rl_recommend;
    private SimpleDraweeView mine_logo;
    private TextView mine_name;
    private TextView tv_share_app;
    private View rl_red_packet;
    private View rl_rate;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initEvents();
    }

    /**
     * Every clickable row shares this fragment as its listener, and onClick tells them apart by
     * view id. Calling this before initViews would dereference unassigned fields.
     */
    private void initEvents() {
        rl_user_information.setOnClickListener(this);
        rl_suggestion.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_get_price.setOnClickListener(this);
        rl_clear_cache.setOnClickListener(this);
        rl_share_app.setOnClickListener(this);
        rl_mine_collect.setOnClickListener(this);
        rl_recommend.setOnClickListener(this);
        rl_red_packet.setOnClickListener(this);
    }

    private void initViews(View view) {
        // The header is set up first and the row views are looked up next. initLoginData needs
        // mine_logo and mine_name, so it runs only after both are assigned.
        initHead(view);
        rl_user_information = view.findViewById(R.id.rl_user_information);
        rl_suggestion = view.findViewById(R.id.rl_suggestion);
        rl_about_us = view.findViewById(R.id.rl_about_us);
        rl_clear_cache = view.findViewById(R.id.rl_clear_cache);
        rl_get_price = view.findViewById(R.id.rl_get_price);
        rl_mine_collect = view.findViewById(R.id.rl_mine_collect);
        rl_recommend = view.findViewById(R.id.rl_recommend);
        rl_red_packet = view.findViewById(R.id.rl_red_packet);
        mine_logo = (SimpleDraweeView) view.findViewById(R.id.mine_logo);
        mine_name = (TextView) view.findViewById(R.id.user_name);

        tv_share_app = (TextView) view.findViewById(R.id.tv_share_app);
        rl_share_app = view.findViewById(R.id.rl_share_app);
        initLoginData();
        // The share row label is the fixed prefix followed by the app's display name from
        // RunTimeConstant.
        tv_share_app.setText("分享"+ RunTimeConstant.APP_SHOW_NAME);
        // 红包入口只在 ftmd 版本中显示
        rl_red_packet.setVisibility(RunTimeConstant.APP_IDENTIFIER.contains("ftmd") ? View.VISIBLE : View.GONE);
    }

    private void initLoginData() {
        // With stored UserInfo, the avatar loads from getImgfile and the nickname is shown.
        // Without it, an empty Uri clears the avatar and the login prompt text is shown.
        UserInfo userInfo = LoginUtil.getUserInfo(mContext);
        if (userInfo != null) {
            mine_logo.setDrawingCacheEnabled(true);
            mine_logo.setImageURI(Uri.parse(userInfo.getImgfile()));
            mine_name.setText(userInfo.getNickname());
        } else {
            mine_logo.setImageURI(Uri.parse(""));
            mine_name.setText(getString(R.string.login_text));
        }
    }

    private void initHead(View view) {
        // The header takes its background and title colours from RunTimeConstant and hides both
        // right-hand buttons.
        mHeadView = (HeadView) view.findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setTitle("我的");
        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();
    }

    @Override
    public void onResume() {
        // The lifecycle runs onResume after onViewCreated, so on first display the header is
        // filled once by initViews and again here.
        super.onResume();
        //每次返回时刷新用户信息
        initLoginData();
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser){
            AnalyzeAgent.getInstance().onPageStart();
        }else {
            // On hide, the page end is reported with the user id, or with null user_id and
            // page_index values when nobody is logged in.
            AnalyEventMap map = new AnalyEventMap();
            if(LoginUtil.isUserLogin(mContext)){
                map.put("user_id",LoginUtil.getUserId(mContext));
            }else {
                map.put("user_id",null);
                map.put("page_index",null);
            }
                AnalyzeAgent.getInstance().onPageEnd(getPageId(),map);
        }
    }

    @Override
    public String getPageId() {
        return "main_tab_mine";
    }

    /**
     * Opens OtherCollectionActivity for the given user. It passes the id, nickname and both avatar
     * URLs under the keys "useid", "username", "user_url" and "user_url_L", plus a fixed
     * "new_mine_fragment" extra. mine must be non-null, because its getters are called directly.
     */
    public void goToOtherCollectionPage(UserInfo mine) {

        Intent intent = new Intent(mContext, OtherCollectionActivity.class);
        intent.putExtra("useid", mine.getId());
        intent.putExtra("username", mine.getNickname());
        intent.putExtra("user_url", mine.getImgfile());
        intent.putExtra("user_url_L", mine.getImgfilefull());
        intent.putExtra("new_mine_fragment", "new_mine_fragment");
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The feedback, about-us, clear-cache and price rows
        // record a named page action before acting, while the other rows act without one.
        int id = v.getId();
        if (id == R.id.rl_suggestion) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(),"feedback");
            SuggestionActivity.startActivity(mContext);
        } else if (id == R.id.rl_about_us) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(),"aboutus");
            AboutUsActivity.startActivity(mContext);
        } else if (id == R.id.rl_clear_cache) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(),"clear_cache");
            doClearCache();
        } else if (id == R.id.rl_get_price) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(),"service");
            DecorationCalculatorActivity.startActivity(mContext);
        } else if (id == R.id.rl_user_information) {
            // The profile row checks the login flag, while the collection row below checks for
            // stored UserInfo. Either way, a logged-out user is sent to LoginActivity.
            if (LoginUtil.isUserLogin(mContext)) {
                UserInfoActivity.startActivity(mContext);
            } else {
                LoginActivity.startActivity(mContext);
            }
        } else if (id == R.id.rl_share_app) {//弹出分享窗口
            // Sharing the app opens ShareActivity with share_type "app" instead of a specific
            // item.
            Intent intent = new Intent(mContext, ShareActivity.class);
            intent.putExtra("share_type", "app");
            startActivity(intent);
        } else if (id == R.id.rl_mine_collect) {
            UserInfo mine = LoginUtil.getUserInfo(mContext);
            if (mine != null) {//有用户信息的情况下
                goToOtherCollectionPage(mine);
            } else {//没有登录的情况下
                LoginActivity.startActivity(mContext);
            }
        } else if (id == R.id.rl_recommend) {
            // The recommendation row opens AdRecommendActivity directly, with no login check and
            // no page action.
            AdRecommendActivity.startActivity(mContext);
        } else if (id == R.id.rl_red_packet) {
            //打开拆红包小程序
            WxShareProgram.doShareMiniProgram(getActivity(),"拆红包","拆红包","pages/index","YOUR_MINI_PROGRAM_ID");
        }
    }

    private void doClearCache() {
        // The event, the cleanup and the toast all use the application context, and the
        // confirmation toast is shown as soon as cleanApplicationCacheData returns.
        UmengEventUtil.onEvent(mContext.getApplicationContext(), "PERSONAL_SETTING_CLEARCACHE");
        DataCleanUtil.cleanApplicationCacheData(mContext.getApplicationContext());
        ToastView.showAutoDismiss(mContext.getApplicationContext(), getString(R.string.clear_cache_finished));
    }
}
