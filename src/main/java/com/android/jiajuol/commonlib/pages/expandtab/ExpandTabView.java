/*
 * Builds a row of tab toggle buttons, each paired with a grid of choices that drops down in one
 * shared PopupWindow below the row. addItemToExpandTab inflates a toggle, tags it with its index
 * and stores it in mTabViewLists. It stores the matching container, which wraps a PopOneGridView,
 * in mViewLists at the same index, so the two lists must stay in step. A click sets mSelectedView
 * and mSelectPosition, then expandPopView lazily creates the popup and either shows it or
 * collapses it, while showPopView swaps the popup content to the selected container and flips the
 * arrow icon. Picking a grid item calls back into onCollapsePopView and setToggleButtonText
 * through PopOneGridView.
 */
package com.android.jiajuol.commonlib.pages.expandtab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.TypeList;
import com.android.jiajuol.commonlib.util.JLog;

import java.util.ArrayList;
import java.util.List;

public class ExpandTabView extends LinearLayout {

	/**
	 * One popup is created on the first expand and reused for every tab; only its content view
	 * changes.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Index into both mTabViewLists and mViewLists of the targeted tab; set on click and by
	 * setCurrentItem.
	 */
	private int mSelectPosition;
	private Context mContext;
	/**
	 * Popup containers, one per tab, in the same order as mTabViewLists; each holds its
	 * PopOneGridView as child 0.
	 */
	private ArrayList<RelativeLayout> mViewLists = new ArrayList<>();
	/**
	 * Inflated toggle buttons; the methods below cast child 0 to the label TextView and child 1 to
	 * the arrow ImageView.
	 */
	private ArrayList<RelativeLayout> mTabViewLists = new ArrayList<>();
	/**
	 * Last tab index handed out; starting at -1 makes the first pre-incremented tag 0.
	 */
	private int mTabPostion = -1;

	public ExpandTabView(Context context) {
		this(context, null);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpandTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		// Casting the context to Activity means this view must be created with an Activity
		// context.
		mDisplayWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		mDisplayHeight = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getHeight();
	}

	private void expandPopView() {
		
		// The popup is built once, around the selected tab's container; later calls reuse it and
		// showPopView swaps the content.
		if (mPopupWindow == null) {
			int[] location = new int[2];
			mTabViewLists.get(mSelectPosition).getLocationOnScreen(location);

			mPopupWindow = new PopupWindow(mViewLists.get(mSelectPosition), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(false);
			// Any dismissal, including a tap outside, resets the selected tab's arrow through
			// onCollapsePopView.
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					onCollapsePopView();
				}
			});
		}
		if (mTabViewLists.get(mSelectPosition).equals(mSelectedView) && !mPopupWindow.isShowing()) {
			showPopView();
		} else {
			onCollapsePopView();
		}
	}

	/**
	 * 收缩PopupWindow
	 */
	public boolean onCollapsePopView() {
		// Resets the selected tab's arrow before dismissing. dismiss fires the dismiss listener,
		// which re-enters this method; by then the popup is hidden, so the nested call only resets
		// the icon and returns false. Only the outer call returns true.
		if(mTabViewLists!=null && mTabViewLists.size()>0){
			((ImageView) mTabViewLists.get(mSelectPosition).getChildAt(1)).setImageResource(R.drawable.ic_down_jiantou);
		}
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return true;
		}
		return false;

	}

	public void addItemToExpandTab(String toggleText, List<TypeList> texts, int itemLayoutId,
                                   PopOneGridView.OnSelectListener listener) {

		RelativeLayout toggleButton = (RelativeLayout) LayoutInflater.from(
				mContext).inflate(R.layout.expand_tab_toggle_button, this, false);
		TextView tv_choose_text = (TextView) toggleButton.findViewById(R.id.tv_choose_text);
		tv_choose_text.setText(toggleText);
		tv_choose_text.setTag(toggleText);
		// The tag carries the tab index so the click handler can recover mSelectPosition; it
		// equals the position this tab's container gets in mViewLists below.
		toggleButton.setTag(++mTabPostion);
		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Clicking the open tab again clears the selection and collapses. Clicking another
                // tab once a popup exists dismisses it and resets the old tab's arrow before
                // expanding the new one. With no popup yet, the click expands directly.
                if (v.equals(mSelectedView)) {
                    mSelectedView = null;
                    onCollapsePopView();
                } else if (!v.equals(mSelectedView) && mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    ImageView im= (ImageView) mTabViewLists.get(mSelectPosition).getChildAt(1);
                    im.setImageResource(R.drawable.ic_down_jiantou);
                    mSelectedView = v;
                    mSelectPosition = (int) mSelectedView.getTag();
                    expandPopView();
                } else {
                    mSelectedView = v;
                    mSelectPosition = (int) mSelectedView.getTag();
                    expandPopView();
                }
			}
		});
		addView(toggleButton);
		mTabViewLists.add(toggleButton);
		
		RelativeLayout viewLayout = new RelativeLayout(mContext);
		// A fully transparent container; a tap on it outside the grid collapses the popup via the
		// listener below.
		viewLayout.setBackgroundColor(Color.parseColor("#00000000"));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		PopOneGridView popOneGridView = new PopOneGridView(mContext, itemLayoutId);
		// Passing this view lets the grid collapse the popup and relabel the selected tab when an
		// item is picked.
		popOneGridView.setCallBackAndData(texts, this, listener);
		viewLayout.addView(popOneGridView, params);
		viewLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCollapsePopView();
			}
		});
		mViewLists.add(viewLayout);
	}

	/**
	 * On selection, resets every tab except the one at index 3.
	 */
	public void addSectionItemToExpandTab(String toggleText,List<TypeList> texts, int itemLayoutId,
                                          PopOneGridView.OnSelectListener listener) {
		// The reset runs before the caller's listener, so the caller already sees the reset
		// labels. onPopShow is forwarded unchanged, and an exception for one tab is logged without
		// stopping the loop.
		addItemToExpandTab(toggleText, texts, itemLayoutId, new PopOneGridView.OnSelectListener() {

			@Override
			public void getValue(TypeList s) {
				for (ViewGroup viewGroup : mViewLists) {
					try {
						// Each container is a distinct instance, so indexOf yields its loop
						// position.
						if (mViewLists.indexOf(viewGroup) != 3) {
							((PopOneGridView) viewGroup.getChildAt(0)).resetView();
							// "全部" makes setToggleButtonText restore the tab's original label,
							// which is kept in the TextView tag.
							setToggleButtonText("全部", mViewLists.indexOf(viewGroup));
						}
					} catch (Exception e) {
						JLog.e("addITemsToExpandTab", e.toString());
					}
				}

				listener.getValue(s);
			}

			@Override
			public void onPopShow() {
				listener.onPopShow();
			}
		});
	}
	
	/**
	 * On selection, resets only the tab at index 3.
	 */
	public void addOtherItemToExpandTab(String toggleText, List<TypeList> texts, int itemLayoutId,
                                        PopOneGridView.OnSelectListener listener) {
		// Same wrapping as addSectionItemToExpandTab with the filter inverted, so only tab 3 is
		// reset before forwarding.
		addItemToExpandTab(toggleText, texts, itemLayoutId, new PopOneGridView.OnSelectListener() {

			@Override
			public void getValue(TypeList s) {
				for (ViewGroup viewGroup : mViewLists) {
					try {
						if (mViewLists.indexOf(viewGroup) == 3) {
							((PopOneGridView) viewGroup.getChildAt(0)).resetView();
							setToggleButtonText("全部", mViewLists.indexOf(viewGroup));
						}
					} catch (Exception e) {
						JLog.e("addITemsToExpandTab", e.toString());
					}
				}

				listener.getValue(s);
			}

			@Override
			public void onPopShow() {
				listener.onPopShow();
			}
		});
	}

	/**
	 * Any key other than style_id or color_id falls back to the default grid item layout.
	 */
	public int getLayoutId(String conditionKey) {
		switch (conditionKey) {
			case "style_id":
				return R.layout.item_find_case;
			case "color_id":
				return R.layout.item_find_case_color;
			default:
				return R.layout.expand_tab_popview_item1_layout;


		}
	}
	/**
	 * 当前索引
	 */
	public void setCurrentItem(int pos, int num) {
		// Must be set first, because setSelectStatus relabels through setToggleButtonText, which
		// reads mSelectPosition. The selection then fires the same callbacks as a user tap on item
		// num.
		mSelectPosition = pos;
		((PopOneGridView) mViewLists.get(pos).getChildAt(0))
				.setSelectStatus(num);
	}

	public int getTabCount() {
		return mTabViewLists.size();
	}

	public void setToggleButtonText(String text) {
		TextView tv_text = ((TextView) mTabViewLists.get(mSelectPosition).getChildAt(0)); // dropDown layer text
		if(mTabViewLists!=null){
			ImageView imageView=((ImageView) mTabViewLists.get(mSelectPosition).getChildAt(1));
			imageView.clearAnimation();
			imageView.setImageResource(R.drawable.ic_down_jiantou);
		}
		// "全部" acts as a reset: the label reverts to the text saved in the tag, in the middle text
		// colour. Any other text is shown in the tab highlight colour.
		if ("全部".equals(text)) {
			tv_text.setText((String)tv_text.getTag());
			tv_text.setTextColor(getResources()
					.getColor(R.color.text_color_middle));
		} else {
			tv_text.setTextColor(getResources()
					.getColor(R.color.color_tab_text));
			tv_text.setText(text);
		}
	}

	public void setToggleButtonText(String text, int position) {
		// Same as the one-argument form, but for an explicit position, so tabs other than the
		// selected one can be relabelled.
		TextView tv_text = ((TextView) mTabViewLists.get(position).getChildAt(0)); // dropDown layer text
		if(mTabViewLists!=null){
			ImageView imageView=((ImageView) mTabViewLists.get(position).getChildAt(1));
			imageView.clearAnimation();
			imageView.setImageResource(R.drawable.ic_down_jiantou);
		}
		if ("全部".equals(text)) {
			tv_text.setText((String)tv_text.getTag());
			tv_text.setTextColor(getResources()
					.getColor(R.color.text_color_middle));
		} else {
			tv_text.setTextColor(getResources()
					.getColor(R.color.color_tab_text));
			tv_text.setText(text);
		}
	}

	/**
	 * Always restores the tag text and down arrow, using color_text_middle rather than the
	 * text_color_middle used by the "全部" path.
	 */
	public void setToggleButtonTextReset(int position) {
		TextView tv_text = ((TextView) mTabViewLists.get(position).getChildAt(0)); // dropDown layer text
		if(mTabViewLists!=null){
			ImageView imageView=((ImageView) mTabViewLists.get(position).getChildAt(1));
			imageView.clearAnimation();
			imageView.setImageResource(R.drawable.ic_down_jiantou);
		}
		tv_text.setText((String)tv_text.getTag());
		tv_text.setTextColor(getResources()
				.getColor(R.color.color_text_middle));
	}

	/**
	 * Example: with 4 tabs and index 1, tabs 0, 2 and 3 get grid selection 0 and their original
	 * labels.
	 */
	public void resetViewOther(int index) {
		for(int i=0;i<mViewLists.size();i++){
			if(index != i){
				((PopOneGridView) mViewLists.get(i).getChildAt(0)).resetView();
				setToggleButtonTextReset(i);
			}
		}
	}

	private int mDisplayWidth;
	private int mDisplayHeight;

	public void showPopView() {
		// Needed because the popup was built with the first selected tab's container.
		if (mPopupWindow.getContentView() != mViewLists.get(mSelectPosition)) {
			mPopupWindow.setContentView(mViewLists.get(mSelectPosition));
		}
		ImageView imageView=((ImageView) mTabViewLists.get(mSelectPosition).getChildAt(1));
		imageView.setImageResource(R.drawable.ic_up_jiantou);
		// Anchored to the whole tab row, not the single toggle, so the grid drops down full width
		// beneath it.
		mPopupWindow.showAsDropDown(this, 0, 0);

		PopOneGridView popOneGridView = null;
		if (mViewLists.get(mSelectPosition).getChildCount() > 0
				&& mViewLists.get(mSelectPosition).getChildAt(0) instanceof PopOneGridView) {
			popOneGridView = (PopOneGridView) mViewLists.get(mSelectPosition)
					.getChildAt(0);

		}

		// For tabs added through the section or other wrappers, this reaches the caller's
		// onPopShow.
		if (popOneGridView != null && popOneGridView.getOnSelectListener() != null) {
			popOneGridView.getOnSelectListener().onPopShow();
		}
	}

	View mBeforeView;	

	/**
	 * The toggle last clicked open, or null after it was clicked again to close; expandPopView
	 * shows the popup only when the selected tab equals it.
	 */
	View mSelectedView;

}
