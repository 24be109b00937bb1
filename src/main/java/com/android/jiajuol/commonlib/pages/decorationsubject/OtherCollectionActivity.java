/*
 * Shows another user's collections, using the user id, name, avatar URLs and an optional
 * "new_mine_fragment" flag from the launching intent. The header and top panel show the name and
 * avatar; tapping the avatar opens a large image view. A ViewPager holds an OtherFragment and,
 * unless the app name is "zxal", an OtherPhotoFragment, with radio tabs switching between them.
 * Both fragments get the same arguments bundle. When the app bar fully expands or collapses, the
 * fragments' refresh is switched on or off through setPageCanRefresh.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.callbacks.AppBarStateChangeListener;
import com.android.jiajuol.commonlib.pages.SingleBigImageActivity;
import com.android.jiajuol.commonlib.pages.adapter.RadioGroupsPagerAdapter;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class OtherCollectionActivity extends BaseActivity {

    private HeadView mHeadView;
    private ImageView designer_photo;
    private TextView designer_name;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Page list shared with the pager adapter; instantiateItem replaces its entries with the
     * instances the fragment manager actually shows.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private String userid;
    private String userName;
    private String userUrl;
    private String userUrlBig;
    /**
     * Optional flag, forwarded to the fragments only when non-empty.
     */
    private String newMineFragment;
    /**
     * Kept pointing at the displayed instances by instantiateItem, so setPageCanRefresh and
     * getPageIdForTouchDown reach live fragments.
     */
    private OtherFragment otherFragment;
    private OtherPhotoFragment otherPhotoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_collection_common);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);

        Bundle bundle = getIntent().getExtras();
        // Keys match the extras LikeUserFragment puts when it opens this screen.
        userid = bundle.getString("useid");
        userName = bundle.getString("username");
        userUrl = bundle.getString("user_url");
        userUrlBig = bundle.getString("user_url_L");
        newMineFragment = bundle.getString("new_mine_fragment");
        initHead();
        initViews();

        UmengEventUtil.onEvent(this,"hisCollection");

    }

    private void initHead() {
        String title = userName+"的收藏";
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setTitle(title);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        int backIcon = R.drawable.back_white;
        if(RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")){
            backIcon = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(backIcon, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                OtherCollectionActivity.this.finish();
            }
        });
        // Both right-hand header buttons are hidden on this screen.
        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();
    }

    private void initViews() {
        designer_photo = (ImageView)findViewById(R.id.designer_photo);
        designer_name = (TextView)findViewById(R.id.designer_name);
        designer_name.setText(userName);
        // The avatar is loaded and made tappable only when a small image URL exists; otherwise the
        // default avatar is shown with no click action.
        if(!TextUtils.isEmpty(userUrl)){
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_avatar_default)       //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.mipmap.ic_avatar_default)  //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.ic_avatar_default)       //设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)                          //设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)                   //是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(5000))
                    .build();
            ImageLoader.getInstance().displayImage(userUrl,designer_photo,options);
            designer_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the large URL, falling back to the small one when the large one is
                    // empty.
                    SingleBigImageActivity.startActivity(OtherCollectionActivity.this, TextUtils.isEmpty(userUrlBig)?userUrl:userUrlBig);
                }
            });
        }else{
            designer_photo.setImageResource(R.mipmap.ic_avatar_default);
        }

        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        RadioGroup rgTab = (RadioGroup) findViewById(R.id.rg_detail_tab_panel);
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab 1 selects page 0 and tab 2 selects page 1.
                if (checkedId == R.id.rb_tab_1) {
                    mViewPager.setCurrentItem(0);
                } else if (checkedId == R.id.rb_tab_2) {
                    mViewPager.setCurrentItem(1);
                }
            }
        });
        otherFragment = new OtherFragment();
        Bundle bundle = new Bundle();
        bundle.putString("useid",userid);
        bundle.putString("username", userName);
        if(!TextUtils.isEmpty(newMineFragment)){
            bundle.putString("new_mine_fragment",newMineFragment);
        }
        otherFragment.setArguments(bundle);
        mFragments.add(otherFragment);
        if(!RunTimeConstant.APP_NAME.equals("zxal")){
            otherPhotoFragment = new OtherPhotoFragment();
            // The same Bundle instance is given to both fragments, so they receive identical
            // arguments.
            otherPhotoFragment.setArguments(bundle);
            mFragments.add(otherPhotoFragment);
        }else{
            // For "zxal" there is only one page, so the tabs are hidden and tab 2 can't point at a
            // missing page.
            rgTab.setVisibility(View.GONE);
        }
        RadioGroupsPagerAdapter adapter = new RadioGroupsPagerAdapter(getSupportFragmentManager(), mFragments, rgTab) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // When the fragment manager restores an existing fragment instead of using the one
                // built here, the list and the typed fields are switched to that restored
                // instance.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                mFragments.set(position, fragment);
                if (fragment instanceof OtherFragment) {
                    otherFragment = (OtherFragment) fragment;
                } else if (fragment instanceof OtherPhotoFragment) {
                    otherPhotoFragment = (OtherPhotoFragment) fragment;
                }
                return fragment;
            }
        };
        mViewPager.setAdapter(adapter);
        // The adapter, which was given the radio group, is also registered to receive page changes
        // from the pager.
        mViewPager.addOnPageChangeListener(adapter);

        AppBarLayout app_bar_layout = (AppBarLayout) this.findViewById(R.id.appbarlayout);
        app_bar_layout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Refresh is allowed only while the app bar is fully expanded and blocked once it
                // is collapsed; intermediate states leave the last setting in place.
                if (state == State.EXPANDED) {
                    //展开状态
                    setPageCanRefresh(true);
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    setPageCanRefresh(false);
                } else {
                    //中间状态
                }
            }
        });

    }

    /**
     * 设置子Fragment的刷新状态
     */
    private void setPageCanRefresh(boolean canRefresh) {
        // Checks the type of each list entry but calls the matching field, which instantiateItem
        // keeps equal to that entry.
        for (Fragment fragment : mFragments) {
            if (fragment instanceof OtherFragment) {
                otherFragment.setEnabled(canRefresh);
            } else if (fragment instanceof OtherPhotoFragment) {
                otherPhotoFragment.setEnabled(canRefresh);
            }
        }
    }

    @Override
    protected String getPageIdForTouchDown() {
        // The touch-down page id comes from the OtherFragment, which initViews creates during
        // onCreate.
        return otherFragment.getPageId();
    }

    @Override
    protected String getPageId() {
        // The activity reports no page id of its own.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
