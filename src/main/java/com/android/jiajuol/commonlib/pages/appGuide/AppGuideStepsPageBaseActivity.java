/*
 * Runs an abstract two-page onboarding guide in a ViewPager and ends in a subclass's gotoMain.
 * Guide option lists come from the AppGuiSPUtil cache or, if none is cached, from bundled JSON.
 * fetchData then refreshes the cache for later launches. The user's choices build up in a shared
 * UserChooseGuiBean. Finishing through jumpNextPage or tapping skip posts those choices and logs
 * an analytics event, and AppGuiSPUtil keeps the params when the server rejects them. Paging is
 * driven by onTouch, which consumes every touch, and forward moves are limited by the steps
 * counter that jumpNextPage raises.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.PriceFormula;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.pages.adapter.BaseFragmentAdapter;
import com.android.jiajuol.commonlib.util.AppGuiSPUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import rx.Observer;

/**
 * Description : 引导页Activity
 */
public abstract class AppGuideStepsPageBaseActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {

    /**
     * Coordinates of the last ACTION_DOWN on the pager. onTouch compares downX with the ACTION_UP
     * x to pick a paging direction; downY is only logged.
     */
    private float downX = 0;
    private float downY = 0;
    private TextView tv_skip;
    private MyViewPage vp;
    CircleIndicator indicator;
    private BaseFragmentAdapter fragmentAdapter;
    private List<Fragment> mFragments;
    private Context context;
    /**
     * Value of the "selectPos" intent extra. When it is non-empty it becomes the selection's
     * decoration stage.
     */
    private String selectPos;
    /**
     * Guide option lists: the AppGuiSPUtil cached copy if one exists, otherwise the parsed result
     * of getData.
     */
    private AppGuiListBean guiListBean;

    private int currentIndex = 0;
    /**
     * Highest page index unlocked by jumpNextPage. It starts at 0 and only jumpNextPage raises it;
     * onTouch allows a forward move only while the current page is below it.
     */
    private int steps = 0;
    /**
     * Selections collected during the guide. submitData reads it, so whatever has been written
     * into it before finishing or skipping is what gets sent.
     */
    private UserChooseGuiBean guiBean = new UserChooseGuiBean();


    /**
     * Requests guide data with action "guidepage" and stores the response body through
     * AppGuiSPUtil.saveData. It does not reassign guiListBean, so the refreshed lists are only
     * read on a later onCreate. Completion and errors are ignored.
     */
    private void fetchData() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "guidepage");
        new IntegratedServiceBiz(getApplicationContext()).getAppGuide(params, new Observer<BaseResponse<AppGuiListBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse<AppGuiListBean> baseResponse) {
                AppGuiSPUtil.saveData(AppGuideStepsPageBaseActivity.this, baseResponse.getData());
            }
        });
    }

    /**
     * Bundled fallback in the JSON shape AppGuiListBean is parsed from. It has house_classes,
     * house_type, house_types, styles, decoration_levels and a budget list of per-class pricing
     * fields. onCreate parses it only when no cached copy exists.
     */
    private String getData() {
        return "{\n" +
                "\t\t\"house_classes\": [{\n" +
                "\t\t\t\"id\": \"1\",\n" +
                "\t\t\t\"name\": \"\\u6bdb\\u576f\\u623f\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/zxapp\\/maopi.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"2\",\n" +
                "\t\t\t\"name\": \"\\u8001\\u623f\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/zxapp\\/laofang.jpg!c\"\n" +
                "\t\t}],\n" +
                "\t\t\"house_type\": [],\n" +
                "\t\t\"house_types\": [{\n" +
                "\t\t\t\"id\": \"12\",\n" +
                "\t\t\t\"name\": \"\\u5c0f\\u6237\\u578b\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/xiaohuxing@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": \"2\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"2\",\n" +
                "\t\t\t\"name\": \"\\u4e00\\u5c45\\u5ba4\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/yijushi@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": \"1\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"4\",\n" +
                "\t\t\t\"name\": \"\\u4e8c\\u5c45\\u5ba4\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/erjushi@3x.png!c\",\n" +
                "\t\t\t\"sort\": \"1\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"7\",\n" +
                "\t\t\t\"name\": \"\\u4e09\\u5c45\\u5ba4\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/sanjushi@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": \"1\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"9\",\n" +
                "\t\t\t\"name\": \"\\u56db\\u5c45\\u5ba4\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/sihuxing@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": \"1\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"10\",\n" +
                "\t\t\t\"name\": \"\\u8dc3\\u5c42\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/yueceng@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": \"0\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"11\",\n" +
                "\t\t\t\"name\": \"\\u516c\\u5bd3\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/gongyu@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": \"0\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"15\",\n" +
                "\t\t\t\"name\": \"\\u590d\\u5f0f\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/fushi@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": \"0\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"16\",\n" +
                "\t\t\t\"name\": \"\\u522b\\u5885\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/bieshu@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": \"0\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"51\",\n" +
                "\t\t\t\"name\": \"LOFT\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/loft@3x.png!c\",\n" +
                "\t\t\t\"sort\": \"0\"\n" +
                "\t\t}],\n" +
                "\t\t\"styles\": [{\n" +
                "\t\t\t\"id\": \"27\",\n" +
                "\t\t\t\"name\": \"\\u73b0\\u4ee3\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/xiandai.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"34\",\n" +
                "\t\t\t\"name\": \"\\u7b80\\u7ea6\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/jianyue.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"1\",\n" +
                "\t\t\t\"name\": \"\\u65b0\\u4e2d\\u5f0f\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/xinzhongshi.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"33\",\n" +
                "\t\t\t\"name\": \"\\u5317\\u6b27\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/beiou.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"32\",\n" +
                "\t\t\t\"name\": \"\\u65e5\\u5f0f\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/rishi.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"30\",\n" +
                "\t\t\t\"name\": \"\\u7f8e\\u5f0f\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/meishi.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"31\",\n" +
                "\t\t\t\"name\": \"\\u4e1c\\u5357\\u4e9a\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/dongnanya.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"28\",\n" +
                "\t\t\t\"name\": \"\\u65b0\\u53e4\\u5178\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/xingudian.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"19\",\n" +
                "\t\t\t\"name\": \"\\u6df7\\u642d\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/hunda.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"16\",\n" +
                "\t\t\t\"name\": \"\\u7530\\u56ed\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/tianyuan.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"9\",\n" +
                "\t\t\t\"name\": \"\\u5730\\u4e2d\\u6d77\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/dizhonghai.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"2\",\n" +
                "\t\t\t\"name\": \"\\u6b27\\u5f0f\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/oushi.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"35\",\n" +
                "\t\t\t\"name\": \"\\u4e2d\\u5f0f\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/photo\\/style\\/zhongshi.jpg!c\"\n" +
                "\t\t}],\n" +
                "\t\t\"decoration_levels\": [{\n" +
                "\t\t\t\"id\": \"1\",\n" +
                "\t\t\t\"name\": \"\\u5927\\u4f17\\u54c1\\u724c \\u7b80\\u5355\\u88c5\\u4fee\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/dazhong@3x.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"2\",\n" +
                "\t\t\t\"name\": \"\\u4e25\\u9009\\u5927\\u724c \\u7ecf\\u6d4e\\u5b9e\\u60e0\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/jingji@3x.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"3\",\n" +
                "\t\t\t\"name\": \"\\u56fd\\u9645\\u4e3b\\u6d41 \\u9ad8\\u6027\\u4ef7\\u6bd4\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/guoji@3x.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": \"4\",\n" +
                "\t\t\t\"name\": \"\\u9876\\u7ea7\\u5927\\u724c \\u9ad8\\u7aef\\u5962\\u534e\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.media.example\\/appicon\\/start\\/shehua@3x.png!c\"\n" +
                "\t\t}],\n" +
                "\t\t\"budget\": [{\n" +
                "\t\t\t\"class_id\": \"1\",\n" +
                "\t\t\t\"class_name\": \"\\u7b80\\u88c5\",\n" +
                "\t\t\t\"class_type\": {\n" +
                "\t\t\t\t\"new_per_square\": \"800\",\n" +
                "\t\t\t\t\"old_per_square\": \"1000\",\n" +
                "\t\t\t\t\"material_percent\": \"0.55\",\n" +
                "\t\t\t\t\"manual_percent\": \"0.45\"\n" +
                "\t\t\t}\n" +
                "\t\t}, {\n" +
                "\t\t\t\"class_id\": \"2\",\n" +
                "\t\t\t\"class_name\": \"\\u7cbe\\u88c5\",\n" +
                "\t\t\t\"class_type\": {\n" +
                "\t\t\t\t\"new_per_square\": \"1500\",\n" +
                "\t\t\t\t\"old_per_square\": \"1900\",\n" +
                "\t\t\t\t\"material_percent\": \"0.6\",\n" +
                "\t\t\t\t\"manual_percent\": \"0.4\"\n" +
                "\t\t\t}\n" +
                "\t\t}, {\n" +
                "\t\t\t\"class_id\": \"3\",\n" +
                "\t\t\t\"class_name\": \"\\u9ad8\\u6863\",\n" +
                "\t\t\t\"class_type\": {\n" +
                "\t\t\t\t\"new_per_square\": \"3000\",\n" +
                "\t\t\t\t\"old_per_square\": \"3800\",\n" +
                "\t\t\t\t\"material_percent\": \"0.65\",\n" +
                "\t\t\t\t\"manual_percent\": \"0.35\"\n" +
                "\t\t\t}\n" +
                "\t\t}, {\n" +
                "\t\t\t\"class_id\": \"4\",\n" +
                "\t\t\t\"class_name\": \"\\u5962\\u534e\",\n" +
                "\t\t\t\"class_type\": {\n" +
                "\t\t\t\t\"new_per_square\": \"5500\",\n" +
                "\t\t\t\t\"old_per_square\": \"6500\",\n" +
                "\t\t\t\t\"material_percent\": \"0.7\",\n" +
                "\t\t\t\t\"manual_percent\": \"0.3\"\n" +
                "\t\t\t}\n" +
                "\t\t}]\n" +
                "\t}";
    }

    /**
     * Advances one page, or finishes from the last page. With two pages, page 0 sets steps to 1
     * and moves to page 1. Page 1 saves the finish flag, submits with is_skipped "0" and calls
     * gotoMain. Nothing happens while vp is still null before onCreate.
     */
    public void jumpNextPage() {
        if(vp != null) {
            if (vp.getCurrentItem() < mFragments.size() - 1) {
                // The unlock mark is raised before moving, so a later backward swipe followed by a
                // forward swipe can come back here.
                steps = vp.getCurrentItem() + 1;
                vp.setCurrentItem(vp.getCurrentItem() + 1);
            } else {
                // Saved before submitData because its failure branch checks this flag to decide
                // whether to keep the params.
                AppGuiSPUtil.saveFinishGuide(this, true);
                submitData("0");
                gotoMain();
            }
        }
    }

    /**
     * Subclasses choose where the guide exits to. It is called both after finishing and after
     * tapping skip.
     */
    protected abstract void gotoMain();

    /**
     * Posts the guide result with action "guidepageLog" and logs an "app_guide_data" analytics
     * event. is_skipped is "1" from the skip button and "0" from jumpNextPage, and it goes only
     * into the server params. style_id and house_type_id go into both maps, each only when
     * non-empty.
     */
    private void submitData(String is_skipped) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "guidepageLog");
        AnalyEventMap eventMap = new AnalyEventMap();
        params.put("is_skipped", is_skipped);
        if(!TextUtils.isEmpty(guiBean.getStyle_id())) {
            params.put("style_id", guiBean.getStyle_id());
            eventMap.put("style_id", guiBean.getStyle_id());
        }
        if(!TextUtils.isEmpty(guiBean.getHouse_type_id())) {
            params.put("house_type_id", guiBean.getHouse_type_id());
            eventMap.put("house_type_id", guiBean.getHouse_type_id());
        }
        // getPageId returns null here unless a subclass overrides it.
        AnalyzeAgent.getInstance().onCustomEvent("app_guide_data", getPageId(), eventMap);
        new IntegratedServiceBiz(getApplicationContext()).saveAppGuide(params, new Observer<BaseResponse<PriceFormula>>() {
            @Override
            public void onCompleted() {

            }

            // A transport error is only logged. Unlike a non-"1000" response, it stores no params.
            @Override
            public void onError(Throwable e) {
                JLog.e(BaseActivity.TAG, e.getMessage());
            }

            @Override
            public void onNext(BaseResponse<PriceFormula> baseResponse) {
                // "1000" counts as success and clears any stored failed params. Any other code
                // keeps these params only when the finish flag is set. jumpNextPage sets that flag
                // before calling here; the skip path does not.
                if (baseResponse.getCode().equals("1000")) {
                    AppGuiSPUtil.removeFailParams(AppGuideStepsPageBaseActivity.this);
                } else {
                    if (AppGuiSPUtil.getFinishGuide(AppGuideStepsPageBaseActivity.this)) {
                        AppGuiSPUtil.saveFailParams(AppGuideStepsPageBaseActivity.this, params);
                    }
                }
            }
        });
    }


    @Override
    public String getPageId() {
        return null;
    }

    /**
     * Order matters here: the layout must be set before findViewById, and the pager needs its
     * adapter before the indicator is bound to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        context = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectPos = bundle.getString("selectPos");
        }
        if (!TextUtils.isEmpty(selectPos)) guiBean.setDecoration_stage(selectPos);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping records a skip time instead of the finish flag, then submits with
                // is_skipped "1".
                AppGuiSPUtil.saveSkipTime(context);
                submitData("1");
                gotoMain();
            }
        });
        vp = (MyViewPage) findViewById(R.id.guide_pager);
        // There are two pages, so mFragments.size() - 1 is 1 and page 1 counts as last in
        // jumpNextPage and onPageSelected.
        mFragments = new ArrayList<>();
        mFragments.add(new AppGuideFragment2());
        mFragments.add(new AppGuideFragment3());
        fragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), mFragments);
        vp.setAdapter(fragmentAdapter);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(vp);
        // This listener consumes every event, so the pager's own swiping is bypassed and onTouch
        // moves the pages.
        vp.setOnTouchListener(this);
        vp.setOnPageChangeListener(this);
        // Prefers the cached lists; the bundled JSON is parsed only when AppGuiSPUtil returns
        // null.
        guiListBean = AppGuiSPUtil.getData(this) == null ? JsonConverter.parseObjectFromJsonString(getData(), AppGuiListBean.class) : AppGuiSPUtil.getData(this);
        // Runs after guiListBean is set, and its result only updates the cache.
        fetchData();
    }

    /**
     * Returns the field itself, so every caller shares one object.
     */
    public AppGuiListBean getGuiListBean() {
        return guiListBean;
    }

    /**
     * Returns the live selection object, so any changes callers make are what submitData later
     * sends.
     */
    public UserChooseGuiBean getGuiBean() {
        return guiBean;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Hides the dot indicator on the last page and shows it elsewhere: with two pages it is
     * visible on page 0 and gone on page 1.
     */
    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        indicator.setVisibility(position == mFragments.size()-1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Turns a down/up pair into a page move. If the finger lifts to the right of where it went
     * down, the pager goes back one page; on page 0 ViewPager clamps the -1 to 0. Any other lift,
     * including a tap with no horizontal movement, moves forward only when steps allows.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                JLog.e("TOUCH", "downY==" + downY);
                break;
            case MotionEvent.ACTION_UP:
                JLog.e("TOUCH", "ACTION_UP==" + event.getY());
                if (downX < event.getX()) {
                    vp.setCurrentItem(vp.getCurrentItem() - 1);
                } else {
                    // forward swipes only reach pages already unlocked via jumpNextPage
                    if(vp.getCurrentItem() < steps){
                        vp.setCurrentItem(vp.getCurrentItem() + 1);
                    }
                }
                break;
            default:
                break;
        }

        // Returning true consumes the event, so the ViewPager never handles the gesture itself.
        return true;
    }
}
