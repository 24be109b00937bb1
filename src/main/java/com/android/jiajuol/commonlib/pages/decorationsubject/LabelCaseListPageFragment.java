/*
 * Shows a paged, filterable list of decoration cases with interleaved ads, driven by a row of
 * filter tabs built from stored type data. onViewCreated sets up the request parameters, the list
 * and the tabs, then either builds the tabs from stored types or fetches them first; building the
 * tabs starts the first load or applies a preset selection from the arguments. Every list request
 * goes through fetchDecorationCases, which reads and writes the shared params map ("page" plus one
 * entry per tab key) and appends to or replaces currentCaseList, the list the adapter also holds.
 * Analytics state lives in eventData and labelMap, which the filter callbacks update and each
 * page-end report reads.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.BaseFragment;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.TypeBean;
import com.android.jiajuol.commonlib.biz.dtos.TypeIndex;
import com.android.jiajuol.commonlib.biz.dtos.TypeList;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.callbacks.AddFavNumCaseEvent;
import com.android.jiajuol.commonlib.pages.adapter.MyRecyclerAdapter;
import com.android.jiajuol.commonlib.pages.expandtab.ExpandTabView;
import com.android.jiajuol.commonlib.pages.expandtab.PopOneGridView;
import com.android.jiajuol.commonlib.pages.loadMore.Callback;
import com.android.jiajuol.commonlib.pages.loadMore.RecyclerViewUtil;
import com.android.jiajuol.commonlib.pages.push.ModularJumpUtil;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.pages.views.swipe.OnLoadMoreListener;
import com.android.jiajuol.commonlib.pages.views.swipe.OnRefreshListener;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.SubjectSPUtils;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class LabelCaseListPageFragment extends BaseFragment implements OnLoadMoreListener,
    OnRefreshListener {

  private static final String TAG = "LabelCaseListPageFragment";

  /**
   * Request modes for fetchDecorationCases; the values are only compared, and anything other than
   * PULL_DOWN_REFRESH is treated as load-more.
   */
  private static final int PULL_DOWN_REFRESH = 17;
  private static final int PULL_UP_LOAD_MORE = 34;

  private DecorationCaseBiz decorationCaseBiz;
  private GalleryBiz galleryBiz;
  /**
   * Owned by the fragment and handed to the adapter, so it is only ever cleared and appended in
   * place, never replaced, followed by notifyDataSetChanged.
   */
  private List<DecorationCase> currentCaseList = new ArrayList<>();
  private RecyclerView recyclerView;
  private MyRecyclerAdapter recycleAdapter;
  private HeadView headView;
  private SubjectSPUtils typeSPUtil;
  /**
   * Request parameters shared by every list request: "page" is rewritten on each fetch and each
   * tab's condition key holds the selected condition id, with an empty id for the "all" entry.
   */
  private HashMap<String, String> params;
  /**
   * Holds only the last response's page; it is reset to null at the start of each fetch.
   */
  private List<DecorationCase> pagingCaseList;//分页数据
  private SwipeToLoadLayout swipeToLoadLayout;
  private ExpandTabView expand_tab;
  private AnalyEventMap eventData = new AnalyEventMap();
  /**
   * Condition key to the display name of the selected condition; its values form the analytics
   * title.
   */
  private Map<String, String> labelMap = new HashMap<>();
  /**
   * Condition key to the tab position and condition-id-to-index lookup, filled while the tabs are
   * built and used to preselect a tab from the arguments.
   */
  private Map<String, TypeIndex> indexMap = new HashMap<>();
  RecyclerViewUtil recyclerViewUtil;
  /**
   * Starts true and is set back to true when redDotStatuObserver completes or fails;
   * isReadFinish() exposes it.
   */
  private boolean isReadFinish = true;
  private boolean isCreated;

  Subscriber<BaseResponse> redDotStatuObserver = new Subscriber<BaseResponse>() {
    @Override public void onCompleted() {
      isReadFinish = true;
    }

    @Override public void onError(Throwable e) {
      isReadFinish = true;
    }

    @Override public void onNext(BaseResponse response) {
    }
  };

  public LabelCaseListPageFragment() {
    super();
  }

  /**
   * Loads one page: a refresh requests page 1 and replaces the list, while load-more requests the
   * stored page plus one and appends. The page counter is advanced before the request, so the
   * error path rolls it back. The result also decides whether the error page, a toast or the list
   * is shown.
   */
  private void fetchDecorationCases(int refreshType) {
    pagingCaseList = null;
    if (!swipeToLoadLayout.isRefreshing()) {
      swipeToLoadLayout.setRefreshing(true);
    }
    int cPage = 1;
    if (refreshType == PULL_DOWN_REFRESH) {
      params.put("page", "1");
    } else {
      try {
        // If "page" can't be parsed, cPage stays 1 and page "1" is requested again.
        cPage = Integer.parseInt(params.get("page")) + 1;
      } catch (Exception e) {
        JLog.e(TAG, e.toString());
      }
      // Each load-more closes the current analytics page with the previous page index before
      // eventData is updated.
      AnalyzeAgent.getInstance()
          .onPageEnd(getPageId(), getEventTitle(), eventData);
      // For example, a stored "page" of "3" becomes "4" here. It is written back before the
      // request, and a failed load-more restores the previous value.
      params.put("page", Integer.toString(cPage));
    }
    // Kept so the error callback rolls the page back only if no later fetch has changed "page" in
    // the meantime; for example, requested 4 with "page" still "4" rolls back to "3".
    final int requestedPage = cPage;
    eventData.put("page_index", params.get("page"));

    decorationCaseBiz.getSubjectList(params,
        new Subscriber<BaseResponse<BaseListResponseData<DecorationCase>>>() {
          @Override
          public void onCompleted() {
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
          }

          @Override
          public void onError(Throwable e) {
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
            ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            if (refreshType != PULL_DOWN_REFRESH
                && Integer.toString(requestedPage).equals(params.get("page"))) {
              params.put("page", Integer.toString(requestedPage - 1));
            }
            // The error page appears only when nothing is shown yet; otherwise the toast alone
            // reports the failure and the loaded cases stay.
            if (currentCaseList.size() == 0) {
              showErrorPage(0);
            }
          }

          @Override
          public void onNext(BaseResponse<BaseListResponseData<DecorationCase>> response) {
            // "1000" is the only response code treated as success.
            if ("1000".equals(response.getCode())) {
              pagingCaseList = response.getData().getList();
              if (pagingCaseList != null) for (DecorationCase dc : pagingCaseList) {
                // Ads are mixed into the case list; each one with ad_type "1" is reported as
                // shown, with event "1" to the server and a show event to analytics, and its URL
                // is the native page when set, else the H5 URL.
                if ("1".equals(dc.getAd_type())) {
                  sendRecordFlowAd(dc.getContent().getAd_id(), "1");
                  AnalyEventMap mInsertMap = new AnalyEventMap();
                  mInsertMap.put("id", dc.getContent().getAd_id());
                  mInsertMap.put("title", dc.getContent().getTitle());
                  mInsertMap.put("type", dc.getAd_type());
                  mInsertMap.put("url", (!TextUtils.isEmpty(dc.getContent().getNative_page()))
                      ? dc.getContent().getNative_page()
                      : dc.getContent().getH5_url());
                  AnalyzeAgent.getInstance().onCustomEvent("__sys_ui_show_advertisement", getPageId(),
                      mInsertMap);
                }
              }
              //服务器返回的总数与已加载数量相同时，停止加载更多
              if (refreshType == PULL_UP_LOAD_MORE && response.getData().getCount()
                  == currentCaseList.size()) {
                ToastView.showAutoDismiss(getContext(), mContext.getString(R.string.no_more_data));
                recyclerViewUtil.setLoadOver(true);
              }

              // A refresh clears the old cases first, so that an empty refresh shows the error page.
              if (refreshType == PULL_DOWN_REFRESH) {
                currentCaseList.clear();
                recycleAdapter.notifyDataSetChanged();
              }
              // Only a non-empty page is appended; its first item's recommend algorithm is copied
              // into eventData for the next analytics report.
              if (pagingCaseList != null && pagingCaseList.size() > 0) {
                recyclerViewUtil.setLoadOver(false);
                currentCaseList.addAll(pagingCaseList);
                recycleAdapter.notifyDataSetChanged();
                if (refreshType == PULL_DOWN_REFRESH) {
                  if (currentCaseList.size() > 0) {
                    recyclerView.smoothScrollToPosition(0);
                  }
                }

                eventData.put("algorithmic", pagingCaseList.get(0).getRecommend_algorithm());
              }

              if (currentCaseList.size() == 0) {
                showErrorPage(1);
              } else {
                hideErrorPage();
              }
            } else {
              // A failure code with nothing shown puts the server description on the error page
              // and hides the network tip; with cases shown it is only toasted.
              if (currentCaseList.size() == 0) {
                tv_network_connect_failed.setText(response.getDescription());
                tv_net_failed_tips.setVisibility(View.GONE);
                if (errorPage != null) {
                errorPage.setVisibility(View.VISIBLE);}
              } else {
                ToastView.showAutoDismiss(getContext(), response.getDescription());
              }
            }
          }
        });
  }

  /**
   * Fetches the filter type list, stores it through SubjectSPUtils and builds the tabs from it;
   * errors are ignored, so the tabs stay empty until a later refresh retries.
   */
  private void fetchType() {

    galleryBiz.getSubjectTypeListForHome(new Subscriber<BaseResponse<List<TypeBean>>>() {
      @Override public void onCompleted() {

      }

      @Override public void onError(Throwable e) {

      }

      @Override public void onNext(BaseResponse<List<TypeBean>> response) {
        if ("1000".equals(response.getCode())) {
          if (null != response.getData()) {
            new SubjectSPUtils(getContext()).putData(response.getData());
            showTopTab();
          }
        }
      }
    });
  }

  private void initHead(View rootView) {
    headView = (HeadView) rootView.findViewById(R.id.head_view);
    headView.setVisibility(View.GONE);
  }

  /**
   * Must run before any fetch: it creates both biz objects and seeds params with the action, page
   * 1 and a page size of 24.
   */
  private void initParams() {
    decorationCaseBiz = new DecorationCaseBiz(mContext.getApplicationContext());

    galleryBiz = new GalleryBiz(mContext.getApplicationContext());

    params = new HashMap<>();
    params.put("action", "get_subject_list");
    params.put("page", String.valueOf(1));
    params.put("page_size", "24");
    eventData.put("page_index", "1");
  }

  /**
   * Wires the list, the swipe layout and the filter tab view; the item and ad click handlers read
   * currentCaseList and the ad content at click time.
   */
  private void initViews(View rootView) {
    recyclerView = (RecyclerView) rootView.findViewById(R.id.listview_cases);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recycleAdapter = new MyRecyclerAdapter(getContext(), currentCaseList);
    recyclerView.setAdapter(recycleAdapter);
    swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
    swipeToLoadLayout.setOnRefreshListener(this);
    swipeToLoadLayout.setOnLoadMoreListener(this);
    recycleAdapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
      @Override public void onClick(int position, View view) {
        // The favourite button carries the subject id and title as view tags; any other click
        // opens the case at that position.
        if (view.getId() == R.id.img_love) {
          String subjectId = (String) view.getTag(R.id.tag_first);
          String subjectTitle = (String) view.getTag(R.id.tag_second);
          new AddOrRemoveCaseFavourite(mContext, getPageId()).likeSubject(subjectId, subjectTitle, view);
        } else {
          DecorationDetailActivity.startActivity(getContext(),
              currentCaseList.get(position).getSubject_id(),
              "case_list",
              currentCaseList.get(position).getIs_recommended(),
              currentCaseList.get(position).getRecommend_algorithm());
        }
      }

      @Override public void onLongClick(int position, View view) {

      }
    });
    recycleAdapter.setAdListener(new MyRecyclerAdapter.OnADListener() {
      @Override public void onAdClick(DecorationCase adDecorationCase) {
        String url;
        // The native page is preferred; only when it is empty is the H5 URL opened in
        // InsertAdWebViewActivity, and that URL is the one logged.
        if (!TextUtils.isEmpty(adDecorationCase.getContent().getNative_page())) {
          url = adDecorationCase.getContent().getNative_page();
          ModularJumpUtil.modularJump(mContext, url);
        } else {
          url = adDecorationCase.getContent().getH5_url();
          Intent intent = new Intent(mContext, InsertAdWebViewActivity.class);
          intent.putExtra("url", url);
          intent.putExtra("title", adDecorationCase.getContent().getTitle());
          mContext.startActivity(intent);
        }
        sendRecordFlowAd(adDecorationCase.getContent().getAd_id(), "2");
        AnalyEventMap mInsertMap = new AnalyEventMap();
        mInsertMap.put("id", adDecorationCase.getContent().getAd_id());
        mInsertMap.put("title", adDecorationCase.getContent().getTitle());
        mInsertMap.put("type", adDecorationCase.getAd_type());
        mInsertMap.put("url", url);
        AnalyzeAgent.getInstance().onCustomEvent("__sys_ui_click_advertisement", getPageId(),
            mInsertMap);
      }
    });
    expand_tab = (ExpandTabView) rootView.findViewById(R.id.expand_tab);
    initErrorPage(rootView);

    recyclerViewUtil = new RecyclerViewUtil();
    // Scrolling near the end only switches the swipe layout into its loading-more state; the fetch
    // itself is started from onLoadMore.
    recyclerViewUtil.setRecycleViewLoadMore(recyclerView, new Callback() {
      @Override public void handle() {
        swipeToLoadLayout.setLoadingMore(true);
      }
    });
  }

  /**
   * Records the tab's position as the number of tabs registered so far, and each condition id's
   * index in the list. Because showTopTab prepends the "all" entry first, the first real condition
   * maps to index 1.
   */
  private void inputLocalMap(TypeBean indexBean) {
    TypeIndex typeIndex = new TypeIndex();
    typeIndex.setPos(indexMap.size());
    for (int i = 0; i < indexBean.getCondition_list().size(); i++) {
      typeIndex.setSub_index(indexBean.getCondition_list().get(i).getId(), i);
    }
    indexMap.put(indexBean.getCondition_key(), typeIndex);
  }

  /**
   * Reports an ad event to the server ("1" when shown, "2" when clicked); the result is ignored.
   */
  private void sendRecordFlowAd(String ad_id, String event) {
    HashMap<String, String> params = new HashMap<>();
    params.put("action", "record_flow_ad");
    params.put("ad_id", ad_id);
    params.put("event", event);
    decorationCaseBiz.sendRecordFlowAd(params, new Subscriber<BaseResponse>() {
      @Override public void onCompleted() {
      }

      @Override public void onError(Throwable e) {
      }

      @Override public void onNext(BaseResponse response) {
        if ("1000".equals(response.getCode())) {
        }
      }
    });
  }

  /**
   * Builds the filter tabs once; the early return keeps a second call, such as from fetchType
   * after a refresh, from adding duplicate tabs.
   */
  private void showTopTab() {
    if (expand_tab.getTabCount() > 0) {
      return;
    }
    final List<TypeBean> typeBeanList = typeSPUtil.getValueByKey();
    for (int i = 0; i < typeBeanList.size(); i++) {
      // Each condition key starts as "0" in the analytics data, the same value used when the "all"
      // entry is picked.
      eventData.put(typeBeanList.get(i).getCondition_key(), "0");
      int layoutId = expand_tab.getLayoutId(typeBeanList.get(i).getCondition_key());
      final int finalI = i;
      TypeList tList = new TypeList();
      // An "all" entry with an empty id is put first in each condition list, so choosing it stores
      // an empty filter value in params.
      tList.setName("全部");
      tList.setId("");
      tList.setIcon("assets://bg_all_type.png");
      if (typeBeanList.get(i).condition_list == null) {
        typeBeanList.get(i).condition_list = new ArrayList<>();
      }

      typeBeanList.get(i).condition_list.add(0, tList);
      inputLocalMap(typeBeanList.get(i));
      expand_tab.addItemToExpandTab(typeBeanList.get(i).getGroup_name(),
          typeBeanList.get(i).getCondition_list(), layoutId, new PopOneGridView.OnSelectListener() {
            // A selection updates the request filter, the analytics value and the label, then
            // calls refreshView.
            @Override public void getValue(TypeList item) {
              if (TextUtils.isEmpty(item.getId())) {
                eventData.put(typeBeanList.get(finalI).getCondition_key(), "0");
              } else {
                eventData.put(typeBeanList.get(finalI).getCondition_key(), item.getId());
              }
              params.put(typeBeanList.get(finalI).getCondition_key(), item.getId());
              labelMap.put(typeBeanList.get(finalI).getCondition_key(), item.getName());
              refreshView();
            }

            @Override public void onPopShow() {
              UmengEventUtil.onEvent(getContext(), "CG_SET_STYLE_01");
            }
          });
    }

    // With arguments the saved key and id select a tab instead of fetching here; without them the
    // first page loads directly.
    if (getArguments() != null) {
      initDefaultLocation(getArguments().getString("key"), getArguments().getString("id"));
    } else {
      fetchDecorationCases(PULL_DOWN_REFRESH);
    }
  }

  /**
   * Joins the selected labels with "_", for example two labels "A" and "B" give "A_B"; the order
   * follows HashMap iteration, and no selection gives an empty string.
   */
  public String getEventTitle() {
    List<String> list = new ArrayList<>();
    Iterator<String> iterator = labelMap.values().iterator();
    while (iterator.hasNext()) {
      list.add(iterator.next());
    }
    return TextUtils.join("_", list);
  }

  @Override public String getPageId() {
    return "label_param_case_list";
  }

  public void initDefaultLocation(String key, String id) {
    // Does nothing when the key matches no built tab or the tab view isn't created yet.
    if (indexMap.containsKey(key) && expand_tab != null) {
      expand_tab.setCurrentItem(indexMap.get(key).pos, indexMap.get(key).getSub_map(id));
    }
  }

  public boolean isReadFinish() {
    return isReadFinish;
  }

  /**
   * Keeps favourite counts in step with like and unlike events: status 1 adds one, status -1
   * subtracts one but never below zero (for example "0" stays 0), and any other status leaves the
   * count as is.
   */
  @Subscribe
  public void onAddFavEvent(AddFavNumCaseEvent event) {
    for (int i = 0; i < currentCaseList.size(); i++) {
      if (event.message.equals(currentCaseList.get(i).getSubject_id())) {
        int fav = Integer.parseInt(currentCaseList.get(i).getSubject_fav_nums());
        if (event.status == 1) {
          fav = fav + 1;
        } else if (event.status == -1) {
          fav = fav - 1;
          fav = Math.max(0, fav);
        }
        currentCaseList.get(i).setSubject_fav_nums(String.valueOf(fav));
      }
    }
    recycleAdapter.notifyDataSetChanged();
  }

  /**
   * Returns true only when the tab view reports that it collapsed an open popup, so the caller can
   * skip its own back handling.
   */
  public boolean onBackPressed() {
    if (expand_tab != null) {
      return expand_tab.onCollapsePopView();
    }
    return false;
  }

  public void onChangeTavBiew() {
    if (expand_tab != null) {
      expand_tab.onCollapsePopView();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    View view = inflater.inflate(R.layout.fragment_case_list, container, false);
    // Registered here and unregistered in onDestroyView, so favourite events reach the fragment
    // only while its view exists.
    EventBus.getDefault().register(this);
    isCreated = true;
    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  @Override public void onLoadMore() {
    fetchDecorationCases(PULL_UP_LOAD_MORE);
  }

  /**
   * Closes the analytics page, reloads page 1 and, if no filter types are stored yet, retries
   * fetching them so the tabs can still be built.
   */
  @Override public void onRefresh() {
    AnalyzeAgent.getInstance()
        .onPageEnd(getPageId(), getEventTitle(), eventData);
    fetchDecorationCases(PULL_DOWN_REFRESH);
    if (!typeSPUtil.isHaveData()) {
      fetchType();
    }
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The order matters: params and the biz objects, the views and typeSPUtil must all exist
    // before showTopTab or fetchType can run.
    initParams();
    initViews(view);
    initHead(view);
    typeSPUtil = new SubjectSPUtils(getContext());
    if (typeSPUtil.isHaveData()) {
      showTopTab();
    } else {
      fetchType();
    }
  }

  @Override public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResume) {
    super.onVisibleToUserChanged(isVisibleToUser, invokeInResume);
    if (isVisibleToUser) {
      AnalyzeAgent.getInstance().onPageStart();
    } else {
      AnalyzeAgent.getInstance()
          .onPageEnd(getPageId(), getEventTitle(), eventData);
    }
  }

  /**
   * Logs the filter change with the current title and no page index, then only sets the swipe
   * layout to refreshing; it does not call fetchDecorationCases itself.
   */
  public void refreshView() {
    try {
      eventData.put("title", getEventTitle());
      eventData.put("page_index", null);
      AnalyzeAgent.getInstance().onCustomEvent("filter_case_list", getPageId(), eventData);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (swipeToLoadLayout != null) {
      swipeToLoadLayout.setRefreshing(true);
    }
  }

  /**
   * Closes the analytics page and then reloads from page 1.
   */
  @Override protected void reloadErrorPage() {
    super.reloadErrorPage();
    AnalyzeAgent.getInstance()
        .onPageEnd(getPageId(), getEventTitle(), eventData);
    fetchDecorationCases(PULL_DOWN_REFRESH);
  }
}
