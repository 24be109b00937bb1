/*
 * Shows one designer's profile and case list, loaded by a single request keyed by the designer id
 * passed in the launch intent. onCreate builds the request parameters, binds the views and list
 * adapter, then posts the fetch. The observer keeps the returned DesignerInfo and its label in
 * fields. fetchDetailFinished runs on completion or error, hides the spinner and fills or hides
 * each view from that stored state. Like taps go to AddOrRemoveCaseFavourite, row taps open the
 * case detail screen, and an EventBus favourite event redraws the list; on pause the stored label
 * is reported as the page title to the analytics agent.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.DesignerInfo;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumCaseEvent;
import com.android.jiajuol.commonlib.pages.SingleBigImageActivity;
import com.android.jiajuol.commonlib.pages.adapter.MyRecyclerAdapterNew;
import com.android.jiajuol.commonlib.pages.freeapply.NewFreeDesignApplyActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

public class DesignerDetailActivity extends BaseActivity {

    private static final int FETCH_DESIGNER_DETAIL = 17;

    private static final String DESIGNER_ID = "DesignerId";

    private HeadView mHeadView;

    /**
     * Set only by a successful response; stays null until then, and fetchDetailFinished treats
     * null as nothing to show.
     */
    private DesignerInfo designerInfo;

    /**
     * Read in onPause, so it is null there if no successful response has arrived yet.
     */
    private String label;

    /**
     * The one list instance handed to the adapter; it is cleared and refilled rather than
     * replaced.
     */
    private List<DecorationCase> subjectList = new ArrayList<>();

    private Map<String, String> params;
    private String designerId;

    private NestedScrollView scroll_container;
    private ProgressBar loading;
    private ImageView designer_photo;
    private TextView designer_name;
    private TextView tv_company_name;
    private TextView designer_description;
    private TextView header;
    private RecyclerView designer_subject_listview;
    private MyRecyclerAdapterNew adapter;


    /**
     * Receives the designer request's result. Both terminal callbacks end in fetchDetailFinished,
     * so the spinner is hidden whether the request succeeds or fails.
     */
    Observer<BaseResponse<DesignerInfo>> designerInfoObserver = new Observer<BaseResponse<DesignerInfo>>() {
        @Override
        public void onCompleted() {
            fetchDetailFinished();
        }

        @Override
        public void onError(Throwable e) {
            ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            fetchDetailFinished();
        }

        @Override
        public void onNext(BaseResponse<DesignerInfo> designerInfoBaseResponse) {
            // Only code "1000" counts as success. Any other code shows the server's description as
            // a toast and leaves designerInfo untouched, so the content stays hidden unless
            // earlier data exists.
            if ("1000".equals(designerInfoBaseResponse.getCode())) {
                // A success with null data also leaves designerInfo unchanged, and no toast is
                // shown.
                if (designerInfoBaseResponse.getData() != null) {
                    designerInfo = designerInfoBaseResponse.getData();
                    label = designerInfo.getLabel();
                }
            } else {
                ToastView.showAutoDismiss(DesignerDetailActivity.this, designerInfoBaseResponse.getDescription());
            }
        }
    };

    private void fetchDetail() {
        // Relies on initParams having filled params first; the result comes back through
        // designerInfoObserver.
        new DecorationCaseBiz(this).getDesignerInfo(params, designerInfoObserver);
    }

    /**
     * Renders whatever designerInfo holds after the request ends, so it also runs after errors
     * with a null value.
     */
    private void fetchDetailFinished() {
        loading.setVisibility(View.GONE);
        if (designerInfo != null) {
            scroll_container.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(designerInfo.getDesigner_logo())) {
                // No placeholder is set for loading, empty or failed images. Results are cached in
                // memory and on disk, and EXIF orientation is applied. The 5000-pixel corner
                // radius rounds the corners as far as the photo's size allows.
                DisplayImageOptions displayOpts = new DisplayImageOptions.Builder()
                        .showImageOnLoading(null)
                        .showImageForEmptyUri(null)
                        .showImageOnFail(null)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer(5000))
                        .build();
                ImageLoader.getInstance().displayImage(designerInfo.getDesigner_logo(),
                        designer_photo,
                        displayOpts);

                // The tap listener is attached only when the small logo is present. It opens the
                // large logo variant, read from designerInfo at tap time.
                designer_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SingleBigImageActivity.startActivity(DesignerDetailActivity.this, designerInfo.getDesigner_logo_l());
                    }
                });
            }
            if (StringUtils.isNotBlank(designerInfo.getDesigner_name())) {
                designer_name.setVisibility(View.VISIBLE);
                designer_name.setText(designerInfo.getDesigner_name());
            } else {
                designer_name.setVisibility(View.GONE);
            }
            if (StringUtils.isNotBlank(designerInfo.getSeller_company_name())) {
                tv_company_name.setVisibility(View.VISIBLE);
                tv_company_name.setText(designerInfo.getSeller_company_name());
            } else {
                tv_company_name.setVisibility(View.GONE);
            }
            // Unlike the name and company checks this tests only for null, so an empty description
            // still leaves the view visible.
            if (designerInfo.getDesigner_description() != null) {
                designer_description.setVisibility(View.VISIBLE);
                designer_description.setText(designerInfo.getDesigner_description());
            } else {
                designer_description.setVisibility(View.GONE);
            }
            if (designerInfo.getSubject_list() != null && designerInfo.getSubject_list().size() > 0) {
                designer_subject_listview.setVisibility(View.VISIBLE);
                // Clearing first keeps a repeated call from duplicating rows.
                subjectList.clear();
                subjectList.addAll(designerInfo.getSubject_list());
                header.setVisibility(View.VISIBLE);
                // The subject_count string is formatted with the case count, e.g. three cases pass
                // 3 into its placeholder.
                header.setText(String.format(getString(R.string.subject_count), subjectList.size()));
                adapter.setNewData(subjectList);
                designer_subject_listview.postInvalidate();
            } else {
                header.setVisibility(View.GONE);
                designer_subject_listview.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the container's layout space.
            scroll_container.setVisibility(View.INVISIBLE);
        }
    }

    private void initData() {
        // Posting to the header's queue defers the fetch until the main thread has finished the
        // current work, after onCreate has returned and the views are bound.
        header.post(new Runnable() {
            @Override
            public void run() {
                fetchDetail();
            }
        });
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        int backImgId = R.drawable.back_white;
        // Apps named "zxtk" or "zxsj" get the gray back icon; every other app keeps the white one.
        if (RunTimeConstant.APP_NAME.equals("zxtk") || (RunTimeConstant.APP_NAME.equals("zxsj"))) {
            backImgId = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(backImgId, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mHeadView.setRightOneBtnGone();
        mHeadView.setRightTwoBtnGone();
    }

    private void initParams() {
        // The id is stored as given, even if the extra is missing; the free-design button checks
        // for an empty id before using it.
        designerId = getIntent().getStringExtra(DESIGNER_ID);
        params = new HashMap<>();
        params.put("action", "get_designer_info");
        params.put("designer_id", designerId);
    }

    /**
     * Must run before initData, because fetchDetailFinished writes to every field bound here.
     */
    private void initViews() {
        initHead();
        scroll_container = (NestedScrollView) findViewById(R.id.scroll_container);
        loading = (ProgressBar) findViewById(R.id.loading);
        designer_photo = (ImageView) findViewById(R.id.designer_photo);
        designer_name = (TextView) findViewById(R.id.designer_name);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        designer_description = (TextView) findViewById(R.id.designer_description);
        header = (TextView) findViewById(R.id.header);
        designer_subject_listview = (RecyclerView) findViewById(R.id.designer_subject_listview);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        designer_subject_listview.setLayoutManager(layoutManager);
        designer_subject_listview.setHasFixedSize(true);
        // With nested scrolling off, the list moves with the enclosing NestedScrollView instead of
        // scrolling on its own.
        designer_subject_listview.setNestedScrollingEnabled(false);

        adapter = new MyRecyclerAdapterNew();
        adapter.setShowDesiger(false);


        designer_subject_listview.setAdapter(adapter);


        ((TextView) findViewById(R.id.to_design)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged even when no designer id is available; the apply screen
                // opens only with a non-empty id.
                UmengEventUtil.onEvent(DesignerDetailActivity.this, "DESIGNER_FREE_DESIGN");
                if (!TextUtils.isEmpty(designerId))
                    NewFreeDesignApplyActivity.startActivity(DesignerDetailActivity.this, "3", designerId);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DecorationCase subject = (DecorationCase) adapter.getData().get(position);
                // Only taps on the img_love child are handled; other child clicks are ignored.
                if (view.getId() == R.id.img_love) {//点攒功能
                    new AddOrRemoveCaseFavourite(DesignerDetailActivity.this, getPageId())
                            .likeSubject(subject.getSubject_id(), subject.getLabel(), view);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                int type = adapter.getItemViewType(position);
                DecorationCase subject = (DecorationCase) adapter.getData().get(position);
                // -1 是案例条目的类型
                if (type == -1) {
                    // Passes "case_list" as the source along with the case's recommendation flag
                    // and algorithm.
                    DecorationDetailActivity.startActivity(DesignerDetailActivity.this,
                            subject.getSubject_id(), "case_list", subject.getIs_recommended(), subject.getRecommend_algorithm());
                }
            }
        });
    }

    //静态方法用于启动Activity
    public static void startActivity(Context context, String designerId) {
        // The id goes under DESIGNER_ID, the key initParams reads back.
        Intent intent = new Intent(context, DesignerDetailActivity.class);
        intent.putExtra(DESIGNER_ID, designerId);
        context.startActivity(intent);
    }


    @Override
    protected String getPageId() {
        return "details_designer";
    }

    @Subscribe
    public void onAddFavEvent(AddFavNumCaseEvent addFavNumCaseEvent) {
        // Redraws every row so a changed favourite state shows. Delivery depends on the
        // registration made in onCreate and removed in onDestroy.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_detail);
        setStatusBar(R.color.color_white);
        EventBus.getDefault().register(this);
        // Order matters: params must exist before initData posts the fetch, and views before the
        // result is rendered.
        initParams();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        designer_photo.setDrawingCacheEnabled(true);
        AnalyEventMap properties = new AnalyEventMap();
        // Reports the designer id and label with the page end; label is null if no response has
        // arrived yet.
        properties.put("id", designerId);
        properties.put("title", label);
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), label, properties);
    }
}
