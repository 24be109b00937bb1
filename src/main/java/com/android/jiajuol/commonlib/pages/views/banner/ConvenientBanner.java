/*
 * Pages through a list with a horizontal RecyclerView and a PagerSnapHelper, one snapped page at a
 * time. setPages installs the adapter. With two or more pages, the pages repeat LOOPS times and
 * the view jumps to the middle copy, so swiping works both ways from the start. adSwitchTask
 * scrolls one page on and reposts itself while turning is set; startTurning, stopTurning and
 * dispatchTouchEvent add and remove it. Item positions map back to data indices modulo the list
 * size.
 */
package com.android.jiajuol.commonlib.pages.views.banner;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.jiajuol.commonlib.pages.views.banner.holder.CBViewHolderCreator;
import com.android.jiajuol.commonlib.pages.views.banner.holder.Holder;
import com.android.jiajuol.commonlib.pages.views.banner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：横向翻页、循环，startTurning后自动翻页（手指按住时暂停）。
 */
public class ConvenientBanner<T> extends FrameLayout {
    // pages repeat this many times so that turning can go on in both directions
    private static final int LOOPS = 1000;

    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private List<T> datas = new ArrayList<>();
    private CBViewHolderCreator creator;
    private OnItemClickListener onItemClickListener;
    private long autoTurningTime = 3000;
    /**
     * Set by startTurning and cleared by stopTurning; the task and the finger-up handling both
     * check it.
     */
    private boolean turning;

    private final Runnable adSwitchTask = new Runnable() {
        @Override
        public void run() {
            // With one page or none, the task neither scrolls nor posts itself again.
            if (turning && datas.size() > 1) {
                pager.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                postDelayed(this, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pager);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows a copy of datas, one page each, made by the creator's holders.
     */
    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.creator = holderCreator;
        this.datas = new ArrayList<>(datas);
        pager.setAdapter(new BannerAdapter());
        if (this.datas.size() > 1) {
            // size × 500 is a multiple of size, so the first page shown is index 0: with 3 pages
            // the list has 3000 items and starts at 1500.
            layoutManager.scrollToPosition(this.datas.size() * (LOOPS / 2));
        }
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        this.autoTurningTime = autoTurningTime;
        return startTurning();
    }

    public ConvenientBanner startTurning() {
        turning = true;
        // Removing first keeps a single pending task when startTurning is called repeatedly.
        removeCallbacks(adSwitchTask);
        postDelayed(adSwitchTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(adSwitchTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A touch-down cancels the pending turn; a turn is posted again on up or cancel only
            // if turning is still on.
            removeCallbacks(adSwitchTask);
        } else if (turning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            postDelayed(adSwitchTask, autoTurningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    private class BannerAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public int getItemCount() {
            // One page is shown once, without repeats; an empty list gives 0 items, so
            // onBindViewHolder never takes a modulo by zero.
            return datas.size() > 1 ? datas.size() * LOOPS : datas.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            return creator.createHolder(view);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Example: with 3 pages, position 1501 gives data index 1, which the click listener
            // also reports.
            final int realPosition = position % datas.size();
            holder.updateUI(datas.get(realPosition));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(realPosition);
                    }
                }
            });
        }
    }
}
