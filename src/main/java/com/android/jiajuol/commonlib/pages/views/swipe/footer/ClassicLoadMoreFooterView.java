/*
 * Supplies the classic footer for a swipe load-more layout, using a label, a progress spinner and
 * a success icon that are found by id after inflation. The parent layout reports the pull through
 * onMove, where the label flips to the release prompt once the pull reaches the footer height.
 * onLoadMore shows the spinner with loading text, onComplete swaps the spinner for the success
 * icon, and onPrepare and onReset hide the icon again.
 */
package com.android.jiajuol.commonlib.pages.views.swipe.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeLoadMoreFooterLayout;

/**
 * 经典样式的加载更多布局.
 *
 */
public class ClassicLoadMoreFooterView extends SwipeLoadMoreFooterLayout {

    private int mFooterHeight;
    private TextView tvLoadMore;
    private ImageView ivSuccess;
    private ProgressBar progressBar;


    public ClassicLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFooterHeight = getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height_classic);
    }

    @Override
    public void onComplete() {
        progressBar.setVisibility(GONE);
        ivSuccess.setVisibility(VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvLoadMore = findViewById(R.id.tvLoadMore);
        ivSuccess = findViewById(R.id.ivSuccess);
        progressBar = findViewById(R.id.progressbar);
    }

    @Override
    public void onLoadMore() {
        tvLoadMore.setText("加载中");
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            ivSuccess.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            // The threshold is met when y is at or below minus the footer height. With a 60 px
            // height, y = -60 gives the release prompt and y = -59 the pull prompt.
            if (-y >= mFooterHeight) {
                tvLoadMore.setText("释放刷新");
            } else {
                tvLoadMore.setText("上拉刷新");
            }
        }
    }

    @Override
    public void onPrepare() {
        ivSuccess.setVisibility(GONE);
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onReset() {
        ivSuccess.setVisibility(GONE);
    }
}
