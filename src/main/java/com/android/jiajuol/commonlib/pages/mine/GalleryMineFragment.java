/*
 * Builds the profile tab: a header with the user's avatar and nickname, plus rows for settings
 * pages, a price calculator, sharing, collections, recommendations and a mini-program share. The
 * fragment itself is the click listener for every row and dispatches on the view id. Login state
 * is read from LoginUtil when the view is created and again on each onResume, so the header
 * reflects a login or logout done on another screen. Hiding the tab sends a page-end report that
 * includes the user id when someone is logged in.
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
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.DataCleanUtil;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.android.jiajuol.commonlib.util.WxShareProgram;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

public class GalleryMineFragment extends BaseFragment implements View.OnClickListener {

    private View rl_user_information;
    private View rl_suggestion;
    private View rl_about_us;
    private View rl_clear_cache;
    private View rl_get_price;
    private View rl_mine_collect;
    private View rl_recommend;
    private View rl_red_packet;
    private SimpleDraweeView mine_logo;
    private TextView mine_name;
    private TextView tv_share_app;
    private View rl_share_app;
    /**
     * Edit icon beside the name, visible only while a user is logged in.
     */
    private View ivEdit;

    /**
     * Logs an analytics event, clears the app's cache data, then confirms with a toast.
     */
    private void doClearCache() {
        UmengEventUtil.onEvent(mContext.getApplicationContext(), "PERSONAL_SETTING_CLEARCACHE");
        DataCleanUtil.cleanApplicationCacheData(mContext.getApplicationContext());
        ToastView.showAutoDismiss(mContext.getApplicationContext(), getString(R.string.clear_cache_finished));
    }

    /**
     * Must run after initViews, since every row field is null until it is looked up there.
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

    private void initLoginData() {
        UserInfo userInfo = LoginUtil.getUserInfo(mContext);
        if (userInfo != null) {
            mine_logo.setDrawingCacheEnabled(true);
            mine_logo.setImageURI(Uri.parse(userInfo.getImgfile()));
            mine_name.setText(userInfo.getNickname());
            ivEdit.setVisibility(View.VISIBLE);
        } else {
            // An empty URI clears any avatar shown before a logout.
            mine_logo.setImageURI(Uri.parse(""));
            mine_name.setText(getString(R.string.login_text));
            ivEdit.setVisibility(View.GONE);
        }
    }

    private void initViews(View rootView) {
        rl_user_information = rootView.findViewById(R.id.rl_user_information);
        rl_suggestion = rootView.findViewById(R.id.rl_suggestion);
        rl_about_us = rootView.findViewById(R.id.rl_about_us);
        rl_clear_cache = rootView.findViewById(R.id.rl_clear_cache);
        rl_get_price = rootView.findViewById(R.id.rl_get_price);
        rl_mine_collect = rootView.findViewById(R.id.rl_mine_collect);
        rl_recommend = rootView.findViewById(R.id.rl_recommend);
        rl_red_packet = rootView.findViewById(R.id.rl_red_packet);

        mine_logo = (SimpleDraweeView) rootView.findViewById(R.id.mine_logo);
        mine_name = (TextView) rootView.findViewById(R.id.user_name);
        tv_share_app = (TextView) rootView.findViewById(R.id.tv_share_app);
        rl_share_app = rootView.findViewById(R.id.rl_share_app);
        ivEdit = rootView.findViewById(R.id.iv_edit);
        // Depends on mine_logo, mine_name and ivEdit being assigned just above.
        initLoginData();
        tv_share_app.setText("分享" + RunTimeConstant.APP_SHOW_NAME);

        // The red packet row appears only for app identifiers that contain "ftmd".
        if (RunTimeConstant.APP_IDENTIFIER.contains("ftmd")) {
            rl_red_packet.setVisibility(View.VISIBLE);
        } else {
            rl_red_packet.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageId() {
        return "main_tab_mine";
    }

    /**
     * data must be non-null; onClick calls this only with the logged-in user. Passes the id,
     * nickname and both avatar URLs as extras.
     */
    public void goToOtherCollectionPage(UserInfo data) {
        Intent intent = new Intent(mContext, OtherCollectionActivity.class);
        intent.putExtra("useid", data.getId());
        intent.putExtra("username", data.getNickname());
        intent.putExtra("user_url", data.getImgfile());
        intent.putExtra("user_url_L", data.getImgfilefull());
        intent.putExtra("new_mine_fragment", "new_mine_fragment");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // An if/else chain on ids keeps working when R ids are not compile-time constants, as in
        // Android library modules, where a switch on them would not compile.
        int viewId = v.getId();
        if (viewId == R.id.rl_suggestion) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "feedback");
            SuggestionActivity.startActivity(mContext);

        } else if (viewId == R.id.rl_about_us) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "aboutus");
            AboutUsActivity.startActivity(mContext);

        } else if (viewId == R.id.rl_clear_cache) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "clear_cache");
            doClearCache();

        } else if (viewId == R.id.rl_get_price) {
            AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "service");
            DecorationCalculatorActivity.startActivity(mContext);

        } else if (viewId == R.id.rl_user_information) {
            // Logged-in users go to their profile; everyone else goes to the login screen.
            if (LoginUtil.isUserLogin(mContext)) {
                UserInfoActivity.startActivity(mContext);
            } else {
                LoginActivity.startActivity(mContext);
            }

        } else if (viewId == R.id.rl_share_app) {
            Intent intent = new Intent(mContext, ShareActivity.class);
            intent.putExtra("share_type", "app");
            startActivity(intent);

        } else if (viewId == R.id.rl_mine_collect) {
            // Collections need a user object; without one, the login screen opens instead.
            UserInfo user = LoginUtil.getUserInfo(mContext);
            if (user != null) {
                goToOtherCollectionPage(user);
            } else {
                LoginActivity.startActivity(mContext);
            }
        } else if(viewId == R.id.rl_recommend){
            AdRecommendActivity.startActivity(mContext);
        }  else if (viewId == R.id.rl_red_packet) {
            // Shares the mini-program page "pages/index" with the given title and description
            // through WxShareProgram.
            WxShareProgram.doShareMiniProgram(getActivity(), "拆红包", "拆红包", "pages/index", "YOUR_MINI_PROGRAM_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_mine_new, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header on every resume, for example after coming back from the login
        // screen.
        initLoginData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before initEvents, which uses the fields it assigns.
        initViews(view);
        initEvents();
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            // Logged-out reports send null for user_id and page_index rather than leaving the keys
            // out.
            String userId = null;
            AnalyEventMap eventMap = new AnalyEventMap();
            if (LoginUtil.isUserLogin(mContext)) {
                userId = LoginUtil.getUserId(mContext);
                eventMap.put("user_id", userId);
            } else {
                eventMap.put("user_id", null);
                eventMap.put("page_index", null);
            }
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventMap);
        }
    }
}
