/*
 * Shows the account header (avatar and nickname) above a pager of liked-photo and liked-case
 * lists. onCreateView reads the "mine_tab_show" argument into isShowTab, and onViewCreated then
 * builds the pages from it. onResume reloads the header from LoginUtil and registers with
 * EventBus, and onPause unregisters, so MessageEvent is only received while resumed. An
 * AppBarStateChangeListener reports expand and collapse changes, and these switch pull-to-refresh
 * on or off in both child fragments.
 */
package com.android.jiajuol.commonlib.pages.mine;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.callbacks.MessageEvent;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.mine.login.UserInfoActivity;
import com.android.jiajuol.commonlib.pages.mine.settings.SettingsActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends BaseFragment {

    private static final String TAG = "MineFragment";

    /**
     * Compared against the "mine_tab_show" argument: ONLYPICTURE keeps only the photo page,
     * ONLYCASE keeps only the case page, and any other value (0 when there are no arguments) keeps
     * both.
     */
    public final static int ONLYPICTURE = 1001;
    public final static int ONLYCASE = 1002;
    /**
     * Holds the pager's pages in display order, and the adapter reads it directly for its count
     * and items.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private int isShowTab;
    private TextView tv_mine_like_photo;
    private TextView tv_mine_like_cases;

    private HeadView headView;
    private boolean isLogin = false;
    private SimpleDraweeView mine_logo;
    private TextView mine_name;
    private ViewPager mViewPager;
    private UserInfo userInfo;
    private FragmentPagerAdapter mAdapter;
    private ImageView settings;
    private MineLikePhotosFragment mineLikePhotosFragment;
    private MineLikeCaseFragment mineLikeCaseFragment;
    private RelativeLayout ll_mine;


    /**
     * Runs on every resume, so the header picks up a login, logout or profile change made in
     * another activity; a null user means logged out and shows the login prompt text as the name.
     */
    private void initLoginData() {
        final UserInfo userInfo = LoginUtil.getUserInfo(getContext());
        if (userInfo != null) {
            mine_logo.setDrawingCacheEnabled(true);
            mine_logo.setImageURI(Uri.parse(userInfo.getImgfile()));
            mine_name.setText(userInfo.getNickname());
        } else {
            mine_logo.setImageURI(Uri.parse(""));
            mine_name.setText(getString(R.string.login_text));
        }
    }

    /**
     * 初始化
     *
     * @param view
     */
    private void initViews(View view) {
        ll_mine = (RelativeLayout) view.findViewById(R.id.ll_mine);
        settings = (ImageView) view.findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.startActivity(getActivity());
            }
        });
        mine_name = (TextView) view.findViewById(R.id.mine_name);
        mine_logo = (SimpleDraweeView) view.findViewById(R.id.mine_logo);
        mine_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked at click time, not taken from the cached header, so the
                // tap opens the profile or the login screen to match the current state.
                if (LoginUtil.isUserLogin(getContext())) {
                    UserInfoActivity.startActivity(getActivity());
                } else {
                    UmengEventUtil.onEvent(getContext(), "ACCOUNT_CENTER_LOGIN_CLICKED");
                    LoginActivity.startActivity(getActivity());
                }

            }
        });
        tv_mine_like_photo = (TextView) view.findViewById(R.id.tv_mine_like_photo);
        tv_mine_like_cases = (TextView) view.findViewById(R.id.tv_mine_like_cases);
        tv_mine_like_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        tv_mine_like_cases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        LinearLayout ll_tab_top = (LinearLayout) view.findViewById(R.id.id_tab_top);
        mineLikePhotosFragment = new MineLikePhotosFragment();
        mineLikeCaseFragment = new MineLikeCaseFragment();
        // The list field outlives the view, so clearing it keeps a recreated view from adding the
        // same pages twice.
        mFragments.clear();
        // Example: ONLYPICTURE gives [photos] with the tab strip hidden; ONLYCASE gives [cases]
        // with the strip hidden; any other value gives [photos, cases] with the strip shown.
        if (isShowTab == ONLYPICTURE) {
            ll_tab_top.setVisibility(View.GONE);
            mFragments.add(mineLikePhotosFragment);
        } else {
            if (isShowTab == ONLYCASE) {
                ll_tab_top.setVisibility(View.GONE);
            } else {
                mFragments.add(mineLikePhotosFragment);
            }
            mFragments.add(mineLikeCaseFragment);
        }
        mViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //重置颜色
                resetTabBtn();
                // Positions follow mFragments order, which is photos then cases when both pages
                // are present.
                switch (position) {
                    case 0:
                        UmengEventUtil.onEvent(getContext(), "ACCOUNT_CENTER_TO_PHOTO");
                        tv_mine_like_photo.setTextColor(getResources().getColor(R.color.color_ed5d36));
                        break;
                    case 1:
                        UmengEventUtil.onEvent(getContext(), "ACCOUNT_CENTER_TO_CASE");
                        tv_mine_like_cases.setTextColor(getResources().getColor(R.color.color_ed5d36));
                        break;

                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbarlayout);

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // IDLE is ignored, so during a partial scroll refresh stays as the last full
                // expand or collapse left it.
                if (state == State.EXPANDED) {
                    setRefreshEnabled(true);
                } else if (state == State.COLLAPSED) {
                    setRefreshEnabled(false);
                }
            }
        });
    }

    //重置导航按钮的颜色
    private void resetTabBtn() {
        tv_mine_like_photo.setTextColor(getResources().getColor(R.color.color_text_767676));
        tv_mine_like_cases.setTextColor(getResources().getColor(R.color.color_text_767676));
    }

    @Override
    public String getPageIdForTouchDown() {

        // Returns null until the pager exists and has laid out a child; otherwise it asks the
        // current page's fragment, which must be a BaseFragment or the cast throws.
        if (mViewPager != null) {
            if (mViewPager.getChildCount() > 0) {
                BaseFragment baseFragment = (BaseFragment) mFragments.get(mViewPager.getCurrentItem());
                return baseFragment.getPageId();
            }
        }
        return null;
    }

    /**
     * Forwards to both child fragments even when only one of them is in the pager.
     */
    private void setRefreshEnabled(boolean enabled) {
        if (mineLikePhotosFragment != null) {
            mineLikePhotosFragment.setRefreshEnabled(enabled);
        }
        if (mineLikeCaseFragment != null) {
            mineLikeCaseFragment.setRefreshEnabled(enabled);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // isShowTab has to be set here, because onViewCreated runs next and builds the pages from
        // it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isShowTab = bundle.getInt("mine_tab_show");//判断显示不同的标題
        }
        return view;
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // A true message hides the header block and a false one shows it again.
        if (event.message) {
            ll_mine.setVisibility(View.GONE);
        } else {
            ll_mine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so each resume/pause cycle registers exactly
        // once.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        JLog.v(TAG, "onResume");
        initLoginData();
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        JLog.v(TAG, "onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Turns raw AppBarLayout offsets into three states and calls onStateChanged only when the
     * state differs from the last one.
     */
    public static abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

        public enum State {
            EXPANDED,
            COLLAPSED,
            IDLE
        }

        /**
         * Starts as IDLE, so a first offset of 0 reports EXPANDED immediately.
         */
        private State mCurrentState = State.IDLE;

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            // Offset 0 means fully expanded; offsets grow more negative as the bar collapses.
            if (i == 0) {
                if (mCurrentState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED);
                }
                mCurrentState = State.EXPANDED;
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                if (mCurrentState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED);
                }
                mCurrentState = State.COLLAPSED;
            } else {
                if (mCurrentState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE);
                }
                mCurrentState = State.IDLE;
            }
        }

        public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
    }

}
