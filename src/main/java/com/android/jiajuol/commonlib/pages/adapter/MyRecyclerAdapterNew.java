/*
 * Uses BaseQuickAdapter to show decoration cases mixed with ads. A MultiTypeDelegate maps ad_type
 * "1" to AD_ITEM and everything else to NORMAL_ITEM, and registers one layout per type. convert
 * then branches on the holder's view type. Case rows get a sized cover, a designer avatar that
 * setShowDesiger can hide, a love icon, counts and labels. Their heart is registered as a child
 * click for the base adapter's item-child listener. Ad rows get a 4:3 image, a title and a
 * description, and report an exposure on every bind.
 */
package com.android.jiajuol.commonlib.pages.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.pages.decorationsubject.DesignerDetailActivity;
import com.android.jiajuol.commonlib.pages.search.SearchSubjectBaseActivity;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;

import java.util.HashMap;

import rx.Subscriber;

public class MyRecyclerAdapterNew extends BaseQuickAdapter<DecorationCase, BaseViewHolder> {

  /**
   * This flag is read on each bind, so changing it affects only rows bound afterwards unless the
   * list is refreshed.
   */
  private boolean isShowDesiger = true;

  public static final int NORMAL_ITEM = -1;
  public static final int AD_ITEM = 1;

  public MyRecyclerAdapterNew() {
    // The layouts registered with the delegate below decide what each row inflates. The layout
    // given here is the case layout.
    super(R.layout.list_item_4_decoration_case);
    setMultiTypeDelegate(new MultiTypeDelegate<DecorationCase>() {
      @Override
      protected int getItemType(DecorationCase decorationCase) {
        // A null ad_type is not equal to "1", so such a row is a normal row.
        if ("1".equals(decorationCase.getAd_type())) {
          return AD_ITEM;
        }
        return NORMAL_ITEM;
      }
    });
    getMultiTypeDelegate()
        .registerItemType(AD_ITEM, R.layout.list_item_4_decoration_ad)
        .registerItemType(NORMAL_ITEM, R.layout.list_item_4_decoration_case);
  }

  @Override
  protected void convert(final BaseViewHolder holder, final DecorationCase decorationCase) {

    // The view type comes from the delegate above, so only these two cases occur.
    switch (holder.getItemViewType()) {
      case NORMAL_ITEM:
        SimpleDraweeView simpleDraweeView = holder.getView(R.id.case_photo);
        ViewGroup.LayoutParams params = simpleDraweeView.getLayoutParams();
        params.width = ActivityUtil.getScreenWidth(mContext);
        float ratio = 0;
        if (!TextUtils.isEmpty(decorationCase.getSubject_title_img_height()) && !TextUtils.isEmpty(decorationCase.getSubject_title_img_width())) {
          // For example, height "600" and width "800" give 0.75, which is 810 px on a 1080 px
          // screen. Zero, Infinity and NaN fall back to 4:3 below.
          ratio = Float.valueOf(decorationCase.getSubject_title_img_height()) / Float.valueOf(decorationCase.getSubject_title_img_width());
        }
        if (ratio != 0 && !Float.isInfinite(ratio) && !Float.isNaN(ratio)) {
          params.height = (int) (params.width * ratio);
        } else {
          params.height = (int) ((double) params.width * 0.75);//做图是4*3
        }
        simpleDraweeView.setLayoutParams(params);
        if (!TextUtils.isEmpty(decorationCase.getSubject_title_img_m())) {
          simpleDraweeView.setImageURI(Uri.parse(decorationCase.getSubject_title_img_m()));
        } else {
          // A null URI clears the image a recycled row may still show.
          simpleDraweeView.setImageURI((Uri) null);
        }
        SimpleDraweeView case_designer_photo = holder.getView(R.id.case_designer_photo);
        // Without a designer id the avatar is always GONE. With an id, the listener is attached
        // first and the flag then decides visibility.
        if (!TextUtils.isEmpty(decorationCase.getDesigner_id())) {
          case_designer_photo.setImageURI(Uri.parse(decorationCase.getDesigner_logo()));
          case_designer_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (mContext instanceof SearchSubjectBaseActivity) {
                UmengEventUtil.onEvent(mContext, "SET_SEARCH_SELECT");
              }
              DesignerDetailActivity.startActivity(mContext, decorationCase.getDesigner_id());

            }
          });
          if (isShowDesiger) {
            case_designer_photo.setVisibility(View.VISIBLE);
          } else {
            case_designer_photo.setVisibility(View.GONE);
          }
        } else {
          case_designer_photo.setVisibility(View.GONE);
        }

        boolean isLoved = SubjectLoveSPUtil
            .isSubjectLoved(mContext.getApplicationContext(), decorationCase.getSubject_id());
        // Loved cases get ic_image_heart, and all other cases get the plain collection icon.
        holder.setImageResource(R.id.img_love, isLoved ? R.mipmap.ic_image_heart : R.mipmap.collection_count);


        holder.setText(R.id.tv_pic_count, "" + decorationCase.getSubject_nums())
            .setText(R.id.tv_collection_count, "" + decorationCase.getSubject_fav_nums())
            .setText(R.id.case_subject, decorationCase.getSubject_name())
            .addOnClickListener(R.id.img_love);
        StringBuilder labelBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(decorationCase.getHouse_type_name())) {
          labelBuilder.append(" #" + decorationCase.getHouse_type_name());
        }
        if (!TextUtils.isEmpty(decorationCase.getStyle_name())) {
          labelBuilder.append(" #" + decorationCase.getStyle_name());
        }
        if (!TextUtils.isEmpty(decorationCase.getSubject_area())) {
          labelBuilder.append(" #" + decorationCase.getSubject_area());
        }
        if (!TextUtils.isEmpty(decorationCase.getSubject_building_name())) {
          labelBuilder.append(" #" + decorationCase.getSubject_building_name());
        }
        // The label line is hidden when none of the four fields has text. Otherwise it holds "
        // #value" entries, such as " #A #B".
        if (TextUtils.isEmpty(labelBuilder)) {
          holder.setVisible(R.id.case_labels,false);
        } else {
          holder.setVisible(R.id.case_labels,true)
              .setText(R.id.case_labels, labelBuilder);
        }
        break;
      case AD_ITEM:
        SimpleDraweeView adPhoto = holder.getView(R.id.ad_photo);
        ViewGroup.LayoutParams adparams = adPhoto.getLayoutParams();
        adparams.width = ActivityUtil.getScreenWidth(mContext);
        adparams.height = (int) ((double) adparams.width * 0.75);//做图是4*3
        adPhoto.setLayoutParams(adparams);
        // Ad rows need content and images to be present. Only the URL string is checked for
        // emptiness.
        if (!TextUtils.isEmpty(decorationCase.getContent().getImages().getUrl_m())) {
          adPhoto.setImageURI(Uri
              .parse(decorationCase.getContent().getImages().getUrl_m()));
        } else {
          adPhoto.setImageURI((Uri) null);
        }
        holder.setText(R.id.tv_name, "" + decorationCase.getContent().getTitle())
            .setText(R.id.tv_des, "" + decorationCase.getContent().getDescription());
        // Event "3" is sent on every bind of an ad row, so rebinding reports the exposure again.
        sendRecordFlowAd(decorationCase, "3");

        break;
    }

  }

  /**
   * 发送广告曝光
   */
  private void sendRecordFlowAd(final DecorationCase subject, String event) {
    // The try block turns any exception, including a missing content object, into a printed stack
    // trace so binding continues.
    try {
      HashMap<String, String> params = new HashMap<>();
      params.put("action", "record_flow_ad");
      params.put("ad_id", subject.getContent().getAd_id());
      params.put("event", event);
      // The empty subscriber discards both the response and errors.
      new DecorationCaseBiz(mContext.getApplicationContext()).sendRecordFlowAd(params,
          new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse baseResponse) {
              //do nothing
            }
          });
      //统计广告实际展示
      AnalyEventMap eventMap = new AnalyEventMap();
      eventMap.put("id", subject.getContent().getAd_id());
      eventMap.put("title", subject.getContent().getTitle());
      eventMap.put("type", subject.getAd_type());
      // The native page is reported when it is non-empty; otherwise the H5 URL is used.
      eventMap.put("url",
          !TextUtils.isEmpty(subject.getContent().getNative_page()) ? subject
              .getContent().getNative_page() : subject.getContent().getH5_url());
      AnalyzeAgent.getInstance().onCustomEvent("__sys_ui_real_show_advertisement", "", eventMap);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only rows bound after this call reflect the new value.
   */
  public void setShowDesiger(boolean showDesiger) {
    isShowDesiger = showDesiger;
  }
}
