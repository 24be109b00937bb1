/*
 * Runs the app's three-tab home screen: a ViewPager holding gallery, collection and mine
 * fragments, kept in step with a footer bar of icon-and-text tabs. onCreate builds the views: it
 * wires the pager, loads a time-limited side and window advert from saved prefs, applies any tab
 * jump carried by the launch intent and shows the privacy dialog until it is accepted. It then
 * starts location, and fixes that resolve a city are saved to prefs and reported to analytics. Tab
 * changes come from footer clicks, swipes, new intents and EventBus events, and onPageSelected
 * restyles the footer after each one. onDestroy undoes the location listener and EventBus
 * registration made in onCreate.
 */
package android.decorate.gallery.lorlaren.com.pages;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.decorate.gallery.lorlaren.com.JApplication;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.gallery.CollectionFragment;
import android.decorate.gallery.lorlaren.com.pages.gallery.GalleryFragment;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.badger.ShortcutBadger;
import com.android.jiajuol.commonlib.baiduMap.LocationBean;
import com.android.jiajuol.commonlib.baiduMap.LocationService;
import com.android.jiajuol.commonlib.biz.dtos.AppInfo;
import com.android.jiajuol.commonlib.biz.dtos.CtrlOptions;
import com.android.jiajuol.commonlib.biz.dtos.WindowAdvertData;
import com.android.jiajuol.commonlib.callbacks.MainListParamEvent;
import com.android.jiajuol.commonlib.pages.adapter.BaseFragmentAdapter;
import com.android.jiajuol.commonlib.pages.decorationsubject.InsertAdWebViewActivity;
import com.android.jiajuol.commonlib.pages.push.ModularJumpUtil;
import com.android.jiajuol.commonlib.pages.update.VersionDialogActivity;
import com.android.jiajuol.commonlib.pages.views.MyWebView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.AlertDialogUtil;
import com.android.jiajuol.commonlib.util.AppGuiSPUtil;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.ImageLoaderManager;
import com.android.jiajuol.commonlib.util.LocationSPUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.WxShareProgram;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorlaren.analyticslib.AnalyzeAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Pager indexes 0, 1 and 2 follow the fragment list order of gallery, collection and mine, and
 * selectTab and the jump handlers use the same numbering.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    private RelativeLayout galleryTab;
    private RelativeLayout caseTab;
    private RelativeLayout mineTab;

    private ImageView galleryIcon;
    private ImageView caseIcon;
    private ImageView mineIcon;

    private TextView galleryText;
    private TextView caseText;
    private TextView mineText;

    private GalleryFragment galleryFragment;
    private CollectionFragment collectionFragment;
    private TkNewMineFragment mineFragment;

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private BaseFragmentAdapter pagerAdapter;

    /**
     * Data URI of the latest ACTION_VIEW intent, set in initFragments and onNewIntent; only its
     * path is checked.
     */
    private Uri jumpUri;

    //图片角标
    private View photoDot;

    //侧边广告
    private ImageView sideAdIcon;
    //窗口广告
    WindowAdvertData windowAdvert;
    //广告是否在有效时间内
    boolean windowAdValid = false;

    @Override
    public String getPageId() {
        return null;
    }

    /**
     * Returns the page id of the fragment now shown, so touches are attributed to the visible tab.
     * It returns null until the pager has child views, and the cast requires every page to extend
     * BaseFragment.
     */
    @Override
    protected String getPageIdForTouchDown() {
        if (viewPager != null && viewPager.getChildCount() > 0) {
            BaseFragment fragment = (BaseFragment)pagerAdapter.getItem(viewPager.getCurrentItem());
            return fragment.getPageId();
        }
        return null;
    }

    /**
     * Back first asks the gallery fragment to collapse an expanded tab, and only a false result
     * lets the activity handle back normally. When galleryFragment is null, the condition fails
     * and back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (galleryFragment != null && !galleryFragment.collapseExpandTab()) {
            super.onBackPressed();
        }
    }

    private LocationService locationService;
    /**
     * Copies a Baidu fix into a LocationBean; null fixes and fixes reporting a server error are
     * dropped.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location!=null && location.getLocType()!=BDLocation.TypeServerError){
                LocationBean locationBean = new LocationBean();
                locationBean.setTime(location.getTime());
                locationBean.setLatitude(String.valueOf(location.getLatitude()));
                locationBean.setLontitude(String.valueOf(location.getLongitude()));
//              	获取城市
                locationBean.setCity(location.getCity());
//              	获取城市码
                locationBean.setCityCode(location.getCityCode());
//              	获取国家
                locationBean.setCountry(location.getCountry());
//              	获取国家码
                locationBean.setCountryCode(location.getCountryCode());
//              	获取区县
                locationBean.setDistrict(location.getDistrict());
//              	获取地址信息
                locationBean.setAddr(location.getAddrStr());
//              	获取省份
                locationBean.setProvince(location.getProvince());
//              	获取街道信息
                locationBean.setStreet(location.getStreet());

                // Only fixes that resolved a city are stored and reported, so a coordinates-only
                // result leaves the saved prefs untouched.
                if (locationBean.getCity() != null) {
                    LocationSPUtil locationSPUtil = new LocationSPUtil(getApplicationContext());
                    locationSPUtil.putData(locationBean);
                    // Analytics receives longitude first, then latitude, both as strings.
                    AnalyzeAgent.getInstance().onLocation(locationBean.getLontitude(), locationBean.getLatitude(), "__sys_decare_baidu");
                }
            }
        }
    };

    /**
     * Registers the listener and default options before checking permissions, so a later start
     * from onRequestPermissionsResult reuses this setup. Both fine and coarse permission must be
     * held. Otherwise Android 6+ requests both with code 1092, and older versions start nothing.
     * locationService is assigned here, and onDestroy and the permission callback depend on that.
     */
    private void startLocation() {
        locationService = JApplication.getInstance().locationService;
        locationService.registerListener(locationListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        boolean hasLocationPermission = ActivityUtil.hasPermission(
                getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasCoarsePermission = ActivityUtil.hasPermission(
                getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasLocationPermission && hasCoarsePermission) {
            locationService.start();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION }, 1092);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setStatusBar(RunTimeConstant.HEADBGCOLOR);

        // Paired with the unregister in onDestroy; the subscribers are onMessageEvent and
        // onParamEvent.
        EventBus.getDefault().register(this);

        initViews();

        startLocation();
    }

    /**
     * Stops location and unregisters both the listener and EventBus before calling super, so no
     * callback reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        locationService.stop();
        locationService.unregisterListener(locationListener);
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Resets all three icons and labels to normal grey, then highlights only the given index. For
     * example, selectTab(1) leaves the case icon on gallery_selected with color_ed5d36 text and
     * the others grey. Any value outside 0..2 leaves every tab unselected.
     */
    private void selectTab(int selTab) {
        setIconDrawable(R.mipmap.home_normal,galleryIcon);
        setIconDrawable(R.mipmap.gallery_normal,caseIcon);
        setIconDrawable(R.mipmap.mine_normal,mineIcon);
        galleryText.setTextColor(getResources().getColor(R.color.color_text_767676));
        caseText.setTextColor(getResources().getColor(R.color.color_text_767676));
        mineText.setTextColor(getResources().getColor(R.color.color_text_767676));

        if (selTab == 0) {
            setIconDrawable(R.mipmap.home_selected,galleryIcon);
            galleryText.setTextColor(getResources().getColor(R.color.color_ed5d36));
        }
        if (selTab == 1) {
            setIconDrawable(R.mipmap.gallery_selected,caseIcon);
            caseText.setTextColor(getResources().getColor(R.color.color_ed5d36));
        }
        if (selTab == 2) {
            setIconDrawable(R.mipmap.mine_selected,mineIcon);
            mineText.setTextColor(getResources().getColor(R.color.color_ed5d36));
        }
    }

    /**
     * Loads the drawable from resources and sets it; a null drawable leaves the current image as
     * it is.
     */
    private void setIconDrawable(int res,ImageView imageView){
        Drawable drawable = getResources().getDrawable(res);
        if (drawable == null){
            return;
        }
        imageView.setImageDrawable(drawable);

    }

    /**
     * Reads the PAGE_JUMP_PARAMS extra. "free_design" opens tab 2, and "main_photo_list" opens tab
     * 0 and reloads the gallery list when refresh is true. Empty or unknown values are ignored.
     * Startup passes false and onNewIntent passes true, so only a re-delivered intent triggers a
     * reload.
     */
    private void handleJumpIntent(Intent intent, boolean refresh) {
        if (intent == null || viewPager == null) {
            return;
        }
        String jumpParams = intent.getStringExtra("PAGE_JUMP_PARAMS");
        if (TextUtils.isEmpty(jumpParams)) {
            return;
        }
        switch (jumpParams) {
            case "free_design":
                viewPager.setCurrentItem(2);
                break;
            case "main_photo_list":
                viewPager.setCurrentItem(0);
                // The instanceof check guards the cast, because instantiateItem can replace list
                // entries with restored fragment instances.
                if (refresh && viewPager.getCurrentItem() == 0
                        && fragments.get(0) instanceof GalleryFragment) {
                    GalleryFragment fragment = (GalleryFragment)fragments.get(0);
                    fragment.refreshList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here: viewPager must be found before initFragments sets its adapter, and
     * handleJumpIntent's setCurrentItem calls need that adapter in place.
     */
    private void initViews() {
        viewPager = ((ViewPager)this.findViewById(R.id.viewPager));
        galleryTab = ((RelativeLayout)this.findViewById(R.id.main_gallery));
        caseTab = ((RelativeLayout)this.findViewById(R.id.main_case));
        mineTab = ((RelativeLayout)this.findViewById(R.id.main_mine));

        galleryIcon = ((ImageView)this.findViewById(R.id.main_footer_btn_gallery));
        caseIcon =((ImageView)this.findViewById(R.id.main_footer_btn_case));
        mineIcon = ((ImageView)this.findViewById(R.id.main_footer_btn_mine));

        sideAdIcon = ((ImageView)this.findViewById(R.id.iv_ad_sile));

        galleryText = ((TextView)this.findViewById(R.id.main_gallery_text));
        caseText = ((TextView)this.findViewById(R.id.main_case_text));
        mineText = ((TextView)this.findViewById(R.id.main_mine_text));

        photoDot = findViewById(R.id.view_photo_dot);

        galleryTab.setOnClickListener(this);
        caseTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        // Programmatic setCurrentItem calls also arrive at onPageSelected, which is what keeps the
        // footer and status bar matched to the page.
        viewPager.setOnPageChangeListener(this);

        initFragments();

        initSideAd();
        //设置主页面展示规则
        handleJumpIntent(getIntent(), false);
        showPrivacyDialog();
    }

    /**
     * Created with the activity on the main thread; saveAgreement posts to it so the prefs write
     * runs after the click handler returns.
     */
    private Handler handler = new Handler();

    /**
     * Stores the privacy choice under "is_agree" in the "versioncode" prefs that showPrivacyDialog
     * reads; commit writes synchronously.
     */
    private void saveAgreement(final boolean isAgree) {
        handler.post(new Runnable() {
            @Override public void run() {
                SharedPreferences ps = getSharedPreferences("versioncode", MODE_PRIVATE);
                SharedPreferences.Editor editor = ps.edit();
                editor.putBoolean("is_agree", isAgree);
                editor.commit();
            }
        });
    }

    /**
     * Both click paths, the side icon and the window ad image, end in handleAdSkip, which reads
     * the same windowAdvert.
     */
    private void initSideAd() {
        sideAdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdSkip();
            }
        });

        windowAdvert = AppInfoSPUtil.getWindowAD(this);
         //广告有效时间，因侧边广告跟窗口广告为同一数据
        long systemTime = System.currentTimeMillis() + RunTimeConstant.SYNCH_TIMESTAMP;
        // Both bounds are strict. For example, with begin 100, end 200 and now 150, the advert is
        // valid, but at exactly 100 or 200 it is not. A null advert or an unparsable time throws
        // inside the try, which leaves windowAdValid false.
        try {
            windowAdValid = Long.parseLong(windowAdvert.getBegin_time()) < systemTime/1000
                    && Long.parseLong(windowAdvert.getEnd_time()) > systemTime/1000 ;
        } catch (Exception e) {
        }
        if (windowAdvert != null && windowAdValid) {
            // The side button needs is_show_side_btn equal to "1", while the window popup only
            // needs the advert to be valid.
            if ("1".equals(windowAdvert.getIs_show_side_btn())) {
                new ImageLoaderManager().show(windowAdvert.getSide_img(), sideAdIcon);
                sideAdIcon.setVisibility(View.VISIBLE);
            }
            //不管有没了 is_show_side_btn 字段，都显示窗口广告
            showWindowAd(windowAdvert);
        }
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        galleryFragment = new GalleryFragment();
        fragments.add(galleryFragment);
        collectionFragment = new CollectionFragment();
        fragments.add(collectionFragment);
        mineFragment = new TkNewMineFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mine_tab_show", 1001);
        mineFragment.setArguments(bundle);
        fragments.add(mineFragment);
        // After a process restore, the FragmentManager can return existing fragments instead of
        // the ones built above. Writing them back into the list and the gallery and collection
        // fields keeps those references pointing at the fragments on screen.
        pagerAdapter = new BaseFragmentAdapter(getSupportFragmentManager(),fragments) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                if (fragment instanceof GalleryFragment) {
                    galleryFragment = (GalleryFragment) fragment;
                } else if (fragment instanceof CollectionFragment) {
                    collectionFragment = (CollectionFragment) fragment;
                }
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // A limit of size minus one (2) keeps all three pages alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        selectTab(0);

        Intent intent = getIntent();
        String action = intent.getAction();

        // An ACTION_VIEW launch whose URI path is "/free_design" opens tab 2; onNewIntent repeats
        // this check for later intents.
        if (Intent.ACTION_VIEW.equals(action)) {
            jumpUri = intent.getData();
            if ("/free_design".equals(jumpUri.getPath())) {
                viewPager.setCurrentItem(2);
            }
        }
    }

    /**
     * Dispatches on skip_type. "3" opens a mini program with title, description, applet URL and
     * id; "2" jumps inside the app via app_url; "1" opens h5_url in InsertAdWebViewActivity. Any
     * other value, or a null advert, does nothing.
     */
    private void handleAdSkip() {
        if (windowAdvert == null)
            return;
        //1 h5跳转  2 内部跳转  3 小程序跳转
        if ("3".equals(windowAdvert.getSkip_type())) {
            WxShareProgram.doShareMiniProgram(this, windowAdvert.getTitle(), windowAdvert.getDes(),
                    windowAdvert.getApplet_url(), windowAdvert.getApplet_id());
        } else if ("2".equals(windowAdvert.getSkip_type())) {
            ModularJumpUtil.modularJump(this, windowAdvert.getApp_url());
        } else if ("1".equals(windowAdvert.getSkip_type())) {
            Intent intent = new Intent(this, InsertAdWebViewActivity.class);
            intent.putExtra("url", windowAdvert.getH5_url());
            intent.putExtra("title", windowAdvert.getTitle());
            startActivity(intent);
        }
    }

    /**
     * Shown on every launch until accepted. Declining saves false, dismisses the dialog and
     * finishes the activity; accepting saves true so later launches return early. The web view
     * loads one of two agreement strings, chosen by whether APP_IDENTIFIER contains "wjkj".
     */
    private void showPrivacyDialog() {
        SharedPreferences ps = this.getSharedPreferences("versioncode", MODE_PRIVATE);
        boolean isAgreeRule = ps.getBoolean("is_agree", false);
        //true表示已阅读，跳过即可
        if (isAgreeRule)
            return;
        View view =
                LayoutInflater.from(this).inflate(R.layout.alert_rules_dialog, null);
        MyWebView mWebView= (MyWebView) view.findViewById(R.id.tv_dialog_content);
        View leftBtn =
                view.findViewById(R.id.tv_dialog_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAgreement(false);
                AlertDialogUtil.dismissDialog();
                MainActivity.this.finish();
            }
        });
        View rightBtn =
                view.findViewById(R.id.tv_dialog_right_btn);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAgreement(true);
                AlertDialogUtil.dismissDialog();
            }
        });
        //区分版本加载不同网络协议
        mWebView.loadUrl(RunTimeConstant.APP_IDENTIFIER.contains("wjkj") ?
                getResources().getString(R.string.privacy_agreement_ftmd) :
                getResources().getString(R.string.privacy_agreement_wjkj));
        AlertDialogUtil.showCustomViewDialog(this, view);
    }

    /**
     * Two saved flags per advert id gate the popup. Once the image has been clicked it never shows
     * again; otherwise it shows only when getWinAdTime returns true for that id. Tapping the image
     * records the click and runs handleAdSkip, while closing records saveWinAdTime for the id and
     * dismisses the dialog.
     */
    public void showWindowAd(final WindowAdvertData adData) {
        if (AppGuiSPUtil.isWinAdFinishClick(this, adData.getId())) {
            //已经点击了则不再显示广告
            return;
        }
        if (AppGuiSPUtil.getWinAdTime(this, adData.getId())) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_window_ad,null);
            ImageView close = (ImageView)view.findViewById(R.id.iv_close);
            ImageView adImg = (ImageView)view.findViewById(R.id.iv_ad_image);
            new ImageLoaderManager(-1).show(adData.getImg(), adImg);
            adImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppGuiSPUtil.saveWinAdFinishClick(MainActivity.this, adData.getId());
                    handleAdSkip();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppGuiSPUtil.saveWinAdTime(MainActivity.this, adData.getId());
                    AlertDialogUtil.dismissDialog();
                }
            });
            AlertDialogUtil.showWithCustomView(this, view, Gravity.CENTER);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's layout space, so the footer does not shift.
     */
    public void setPhotoDotVisible(boolean isShow) {
        photoDot.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    //ViewPage切换监听
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The mine tab (index 2) uses the content_bg status bar colour, and the other tabs use
     * HEADBGCOLOR.
     */
    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        selectTab(position);
        setStatusBar(position == 2 ? R.color.content_bg : RunTimeConstant.HEADBGCOLOR);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Tapping the gallery or collection tab while it is already selected refreshes that fragment
     * instead of switching, while the mine tab always switches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_gallery:
                if (viewPager.getCurrentItem() == 0) {
                    galleryFragment.refreshList();
                    return;
                }
                viewPager.setCurrentItem(0);
                selectTab(0);
            break;
            case R.id.main_case:
                if (viewPager.getCurrentItem() == 1) {
                    collectionFragment.refresh();
                    return;
                }
                viewPager.setCurrentItem(1);
                selectTab(1);
            break;
            case R.id.main_mine:
                viewPager.setCurrentItem(2);
                selectTab(2);
            break;
        }
    }

    /**
     * EventBus delivers on the posting thread by default, so the dot update is moved to the UI
     * thread. The dot shows only when tab_photo_up is "1", and nothing changes until the gallery
     * fragment reports ready.
     */
    @Subscribe
    public void onMessageEvent(final CtrlOptions event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (galleryFragment.isReady()) {
                    setPhotoDotVisible("1".equals(event.getTab_photo_up()));
                }
            }
        });
    }

    /**
     * Clears the launcher badge every time the screen resumes. While saved AppInfo exists,
     * VersionDialogActivity is opened on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ShortcutBadger.removeCount(this);

        AppInfo info = AppInfoSPUtil.getAppInfo(this);
        if (info != null) {
            VersionDialogActivity.startActivity(this, info);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 根据 EventBus 指令跳转到某个 Tab
     */
    @Subscribe
    public void onParamEvent(MainListParamEvent event) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        switch (event.type) {
            case 2:
                viewPager.setCurrentItem(0);
                galleryFragment.applyFilter(event.condition_key, event.id);
                break;
            default:
                break;
        }
    }

    /**
     * getIntent() is not updated here, so the new intent is read directly. The ACTION_VIEW path
     * check runs first, then PAGE_JUMP_PARAMS with refresh set to true.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            jumpUri = intent.getData();
            if ("/free_design".equals(jumpUri.getPath())) {
                viewPager.setCurrentItem(2);
            }
        }
        handleJumpIntent(intent, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Location starts only for request 1092 with exactly two grants, both granted. Any other
        // result, including other request codes, shows the no-permission toast.
        if (requestCode == 1092 && grantResults != null && grantResults.length == 2 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED  && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            locationService.start();
        } else {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_location_permission));
        }
    }
}
