/*
 * Shows a paged, two-column grid of photos similar to a product whose id comes in the launch
 * intent. initParams builds the request map, and initViews wires the list, the error page and the
 * swipe listeners, then starts the first fetch. fetchGalleryLibraryPhotos resets or advances the
 * "page" entry and calls GalleryBiz; its observer then merges results into datas, the list the
 * adapter is built on, or restores the previous page and shows an error. The activity is
 * registered with EventBus only between onResume and onPause, so onAddFavEvent adjusts favourite
 * counts only while it is in front, and analytics page events bracket each page index.
 */
package com.android.jiajuol.commonlib.pages.tagImage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumGalleryEvent;
import com.android.jiajuol.commonlib.pages.ImageLikeHelp;
import com.android.jiajuol.commonlib.pages.ImageViewActivity;
import com.android.jiajuol.commonlib.pages.adapter.GalleryLibraryRecyclerAdpter;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.swipe.OnLoadMoreListener;
import com.android.jiajuol.commonlib.pages.views.swipe.OnRefreshListener;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

public class SimilarlyProductPhotoActivity extends BaseActivity {

  /**
   * Modes passed to fetchGalleryLibraryPhotos; they are only compared with each other, so they
   * just need to differ.
   */
  private static final int PULL_DOWN_REFRESH = 0x011;
  private static final int PULL_UP_LOAD_MORE = 0x012;
  private RecyclerView photoListView;
  private GalleryLibraryRecyclerAdpter photoAdapter;
  private HeadView headView;
  private TextView tv_net_failed_tips, tv_network_connect_failed;
  private ImageView iv_error_pic;
  private SwipeToLoadLayout swipeToLoadLayout, errorPage;

  /**
   * Request parameters shared by every fetch and handed to ImageViewActivity; "page" holds the
   * current page number as a string.
   */
  private HashMap<String, String> params;
  /**
   * The adapter is constructed on this list object, so its contents are changed in place and
   * followed by notifyDataSetChanged rather than the field being reassigned.
   */
  private List<Photo> datas = new ArrayList<>();
  private List<Photo> pagingDatas = new ArrayList<>();

  //analyse event Map
  private AnalyEventMap eventMap = new AnalyEventMap();

  /**
   * A refresh requests page 1 and replaces the list; any other way requests the next page and
   * appends to it.
   */
  private void fetchGalleryLibraryPhotos(final int way) {
    pagingDatas = null;
    // Load-more also shows the top refresh spinner; onCompleted or onError clears both indicators.
    if (!swipeToLoadLayout.isRefreshing()) {
      swipeToLoadLayout.setRefreshing(true);
    }
    // Kept so a failed request can roll back, e.g. page "3": load-more sends "4", and on failure
    // "3" is restored so the next load-more asks for 4 again.
    final String prevPage = params.get("page");
    if (way == PULL_DOWN_REFRESH) {
      params.put("page", "1");
    } else {
      int p = 1;
      try {
        // An unparseable page value is logged and the request falls back to page 1.
        p = 1 + Integer.parseInt(params.get("page"));
      } catch (Exception e) {
        JLog.e(TAG, e.toString());
      }
      //analyse
      AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventMap);
      params.put("page", Integer.toString(p));
    }
    // analyse
    eventMap.put("page_index", params.get("page"));
    new GalleryBiz(getApplicationContext()).getSimilarlyProductPhoto(params,
        new Observer<BaseResponse<BaseListResponseData<Photo>>>() {
          @Override
          public void onCompleted() {
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
          }

          @Override
          public void onError(Throwable e) {
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
            ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            params.put("page", prevPage);
            // With photos already on screen the list stays and only the toast appears; the error
            // page is shown only when nothing is loaded.
            if (datas.size() == 0) {
              showErrorPage(0);
            }
          }

          @Override
          public void onNext(BaseResponse<BaseListResponseData<Photo>> resp) {
            if ("1000".equals(resp.getCode())) {
              pagingDatas = resp.getData().getList();
              // Compares the total count with the size before appending, e.g. count 48 with 48
              // shown gives the no-more-data toast; any returned page is still appended.
              if (way == PULL_UP_LOAD_MORE && resp.getData().getCount() == datas.size()) {
                ToastView.showAutoDismiss(getApplicationContext(),
                    getString(R.string.no_more_data));
              }
              if (pagingDatas != null) {
                if (way == PULL_DOWN_REFRESH) {
                  datas.clear();
                }
                datas.addAll(pagingDatas);
                photoAdapter.notifyDataSetChanged();
                // After a refresh, scroll back to the top so the new first page is visible.
                if (way == PULL_DOWN_REFRESH && datas.size() > 0) {
                  photoListView.smoothScrollToPosition(0);
                }
              }
              if (datas.size() == 0) {
                // Type 1 shows the empty-result message in the error page.
                showErrorPage(1);
              } else {
                hideErrorPage();
              }
            } else {
              // Any code other than "1000" rolls back the page; the description goes to the error
              // page when the list is empty, otherwise to a toast.
              params.put("page", prevPage);
              if (datas.size() == 0) {
                setErrorText(resp.getDescription(), "");
              } else {
                ToastView.showAutoDismiss(getApplicationContext(), resp.getDescription());
              }
            }
          }
        });
  }

  @Override protected String getPageId() {
    return "similarly_product";
  }

  /**
   * Without an intent the product id stays empty; the page size is fixed at 24.
   */
  private void initParams() {
    Intent intent = getIntent();
    String productId = "";
    if (intent != null) {
      productId = intent.getStringExtra("product_id");
    }
    params = new HashMap<>();
    params.put("action", "get_similarly_product_photo_list");
    params.put("page", "1");
    params.put("page_size", "24");
    params.put("product_id", productId);
    // analyse
    eventMap.put("page_index", "1");
  }

  private void initViews() {
    // head
    initHead();
    photoListView = (RecyclerView) findViewById(R.id.rv_notification);
    photoAdapter = new GalleryLibraryRecyclerAdpter(getApplicationContext(), datas, false);
    photoListView.setHasFixedSize(true);
    // Two columns laid out vertically.
    StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, 1);
    photoListView.setLayoutManager(manager);
    photoListView.setAdapter(photoAdapter);
    photoAdapter.setOnItemClickListener(new GalleryLibraryRecyclerAdpter.OnItemClickListener() {
          @Override
          public void onClick(int index, View v) {
            // A tap on the ll_container view likes the photo; any other tapped view opens the
            // full-screen viewer with the whole list, the index and the request params.
            if (v.getId() == R.id.ll_container) {
              new ImageLikeHelp(SimilarlyProductPhotoActivity.this, v,
                  getPageId()).likePhoto(datas.get(index).getPhoto_id(),
                  datas.get(index).getLabel());
            } else {
              UmengEventUtil.onEvent(getApplicationContext(),
                  "clickInspirationList");
              ImageViewActivity.startActivity(getApplicationContext(), datas, index,
                  "picture", params);
            }
          }

          @Override public void onLongClick(int index, View v) {

          }
        }

    );
    initErrorPage();
    // fetchGalleryLibraryPhotos uses this field without a null check, so the first fetch below has
    // to come after this assignment and after initErrorPage.
    this.swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
    this.swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override public void onRefresh() {
        // analyse
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventMap);
        fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
      }
    });
    this.swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override public void onLoadMore() {
        fetchGalleryLibraryPhotos(PULL_UP_LOAD_MORE);
      }
    });

    fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
  }

  /**
   * The extra set here is what initParams reads as product_id.
   */
  public static void startActivity(Context context, String productId) {
    Intent intent = new Intent();
    intent.setClass(context, SimilarlyProductPhotoActivity.class);
    intent.putExtra("product_id", productId);
    context.startActivity(intent);
  }

  /**
   * Swaps the error page out and the list back in, stopping any spinner on the error page.
   */
  protected void hideErrorPage() {
    if (errorPage != null) {
      errorPage.setRefreshing(false);
      errorPage.setLoadingMore(false);
      errorPage.setVisibility(View.GONE);
      swipeToLoadLayout.setVisibility(View.VISIBLE);
    }
  }

  protected void initErrorPage() {
    errorPage = (SwipeToLoadLayout) findViewById(R.id.error_page);
    // The error page only supports pull-down, which retries from page 1.
    errorPage.setLoadMoreEnabled(false);
    this.tv_network_connect_failed = (TextView) findViewById(R.id.tv_network_connect_failed);
    this.tv_net_failed_tips = (TextView) findViewById(R.id.tv_net_failed_tips);
    this.iv_error_pic = (ImageView) findViewById(R.id.iv_error_pic);
    errorPage.setOnRefreshListener(new OnRefreshListener() {
      @Override public void onRefresh() {
        fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
      }
    });
  }

  public void initHead() {
    this.headView = (HeadView) findViewById(R.id.head_view);
    this.headView.setBackgroundResource(R.color.color_black);
    this.headView.setTitleColor(R.color.color_white);
    this.headView.setTitle("相关推荐");
    this.headView.setRightTextGone();
    this.headView.setLeftBtn(R.drawable.back_white, new HeadView.OnButtonClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Every photo with a matching id is updated: status 1 adds one, -1 subtracts one but not below
   * zero (e.g. "0" stays "0"), and any other status leaves the count as is.
   */
  @Subscribe public void onAddFavEvent(AddFavNumGalleryEvent event) {
    for (int i = 0; i < datas.size(); i++) {
      if (event.photoId.equals(datas.get(i).getPhoto_id())) {
        int favCount = Integer.parseInt(datas.get(i).getPhoto_fav_nums());
        if (event.status == 1) {
          favCount = favCount + 1;
        } else if (event.status == -1) {
          favCount = favCount - 1;
          favCount = Math.max(0, favCount);
        }
        datas.get(i).setPhoto_fav_nums(String.valueOf(favCount));
      }
    }
    // Redraws the whole list even when no photo matched.
    photoAdapter.notifyDataSetChanged();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification_photo_list);
    setStatusBar(R.color.color_black);
    initParams();
    initViews();
  }

  @Override protected void onPause() {
    super.onPause();
    // Paired with the register in onResume so events arrive only while the activity is in the
    // foreground.
    EventBus.getDefault().unregister(this);
    // analyse
    AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventMap);
  }

  @Override protected void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
    //analyse
    AnalyzeAgent.getInstance().onPageStart();
  }

  /**
   * Shows the error page with caller-supplied texts and no picture.
   */
  public void setErrorText(String result, String desc) {
    iv_error_pic.setVisibility(View.GONE);
    tv_network_connect_failed.setText(result);
    tv_net_failed_tips.setText(desc);
    if (errorPage != null) {
      errorPage.setVisibility(View.VISIBLE);
      swipeToLoadLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Type 0 shows the network-failure texts, type 1 the empty-result text, and type 2 the picture
   * with a text; any other value keeps the current texts but still shows the page.
   */
  protected void showErrorPage(int errorType) {
    if (errorType == 0) {
      iv_error_pic.setVisibility(View.GONE);
      tv_network_connect_failed.setText(getString(R.string.network_connect_failed));
      tv_net_failed_tips.setText(getString(R.string.network_connect_failed_tip));
    } else if (errorType == 1) {
      iv_error_pic.setVisibility(View.GONE);
      tv_network_connect_failed.setText("暂无相关结果");
      tv_net_failed_tips.setText("");
    } else if (errorType == 2) {
      iv_error_pic.setVisibility(View.VISIBLE);
      tv_network_connect_failed.setText("登录之后享有更多功能");
      tv_net_failed_tips.setText("");
    }
    if (errorPage != null) {
      errorPage.setVisibility(View.VISIBLE);
      errorPage.setRefreshing(false);
      errorPage.setLoadingMore(false);
      swipeToLoadLayout.setVisibility(View.GONE);
    }
  }
}
