/*
 * Shows one user's collection screen. onCreate reads the user id, name, avatar URLs and a flag
 * from the launching intent, initHead builds the title bar from the name, and initContent shows
 * the avatar and name, then puts a single OtherFragment into a ViewPager with the id, name and
 * flag as its arguments. The fragments list and the otherFragment field are shared by two parts of
 * initContent. The pager adapter swaps in the instance the FragmentManager actually attaches. The
 * app bar listener turns that fragment's pull-to-refresh on or off as the bar expands or
 * collapses.
 */
package android.decorate.gallery.lorlaren.com.pages.gallery;

import android.decorate.gallery.lorlaren.com.R;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.callbacks.AppBarStateChangeListener;
import com.android.jiajuol.commonlib.pages.SingleBigImageActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class OtherCollectionActivity extends BaseActivity {

    private HeadView headView;
    private ViewPager viewPager;
    private String userId;
    private String userName;
    private String avatarUrl;
    /**
     * Optional higher-resolution avatar. Tapping the photo opens it in the full-image screen, and
     * avatarUrl is used instead when this one is empty.
     */
    private String largeAvatarUrl;
    /**
     * Passed on to the fragment under the same key only when it is non-empty, so otherwise the
     * fragment reads null for it.
     */
    private String mineFragmentFlag;

    private OtherFragment otherFragment;
    private FragmentPagerAdapter pagerAdapter;
    private ImageView designerPhoto;
    private TextView designerName;
    /**
     * Holds the pager's pages. Entry 0 starts as the fragment built in initContent, and
     * instantiateItem replaces it with the attached instance.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private void initContent() {
        designerPhoto = (ImageView) findViewById(R.id.designer_photo);
        designerName = (TextView) findViewById(R.id.designer_name);
        designerName.setText(userName);

        // With no avatar URL the default image is set directly and no click listener is attached,
        // so tapping the photo opens nothing.
        if (!TextUtils.isEmpty(avatarUrl)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_avatar_default)
                    .showImageForEmptyUri(R.mipmap.ic_avatar_default)
                    .showImageOnFail(R.mipmap.ic_avatar_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(5000))
                    .build();
            // One default drawable covers loading, an empty URI and failure. The loaded image is
            // cached both in memory and on disk.
            ImageLoader.getInstance().displayImage(avatarUrl, designerPhoto, options);
            designerPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SingleBigImageActivity.startActivity(OtherCollectionActivity.this,
                            TextUtils.isEmpty(largeAvatarUrl) ? avatarUrl : largeAvatarUrl);
                }
            });
        } else {
            designerPhoto.setImageResource(R.mipmap.ic_avatar_default);
        }

        otherFragment = new OtherFragment();
        Bundle bundle = new Bundle();
        bundle.putString("useid", userId);
        bundle.putString("username", userName);
        if (!TextUtils.isEmpty(mineFragmentFlag)) {
            bundle.putString("new_mine_fragment", mineFragmentFlag);
        }
        otherFragment.setArguments(bundle);
        fragments.add(otherFragment);

        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a recreation, FragmentPagerAdapter returns the fragment the
                // FragmentManager restored instead of calling getItem. The list entry and
                // otherFragment are therefore overwritten to point at the instance really on
                // screen, rather than the one built in initContent, which never gets a view.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                if (fragment instanceof OtherFragment) {
                    otherFragment = (OtherFragment) fragment;
                }
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);

        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.appbarlayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Only the two end states change refresh, and a partly scrolled bar keeps the
                // previous setting. A pull at the top therefore refreshes only after the bar has
                // been fully expanded.
                if (state == State.EXPANDED) {
                    setRefreshEnabled(true);
                } else if (state == State.COLLAPSED) {
                    setRefreshEnabled(false);
                }
            }
        });
    }
    /**
     * Every OtherFragment match calls the otherFragment field, so only the fragment the pager
     * attached is toggled.
     */
    private void setRefreshEnabled(boolean enabled) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof OtherFragment) {
                otherFragment.setSwipeRefreshEnabled(enabled);
            }
        }
    }
    private void initHead() {
        // The title is the user name followed by a fixed suffix. A null name is concatenated as
        // the text "null".
        String title = userName + "的收藏";
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        headView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        headView.setTitle(title);

        headView.setLeftBtn(R.drawable.back_gray, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                OtherCollectionActivity.this.finish();
            }
        });
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected String getPageIdForTouchDown() {
        // Depends on initContent having assigned otherFragment during onCreate; before that the
        // field is null.
        return otherFragment.getPageId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_collection);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);

        // getString returns null for any key missing from the extras. initHead and initContent
        // both read these fields, so they must run after this block.
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("useid");
        userName = bundle.getString("username");
        avatarUrl = bundle.getString("user_url");
        largeAvatarUrl = bundle.getString("user_url_L");
        mineFragmentFlag = bundle.getString("new_mine_fragment");
        initHead();
        initContent();

        // Reports a named analytics event once each time the screen is created.
        UmengEventUtil.onEvent(getApplicationContext(), "hisCollection");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
