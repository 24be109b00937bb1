/*
 * Builds the header shown while a list is pulled to refresh, inflating a layout into itself and
 * keeping its text and progress views. The owning widget moves it through pullToRefresh,
 * releaseToRefresh, refreshing and reset, and each of these shows one of three labels. refreshing
 * and reset also record whether the refresh has ended. Labels come from the constructor, and the
 * setters replace them; a new label takes effect at the next state call, not at once. Two 150 ms
 * rotations, one to -180 degrees and one back to 0, are built once in the constructor.
 */
package com.android.jiajuol.commonlib.pages.views.pull2refresh.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;

public class LoadingLayout extends RelativeLayout {

    static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;
    private final Animation resetRotateAnimation;
    private final ProgressBar headerProgress;
    private final TextView headerText;

    private String pullLabel;
    private String refreshingLabel;
    private String releaseLabel;
    private final Animation rotateAnimation;
    //刷新是否已经结束
    private boolean mRefreshEnd;

    public LoadingLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
        super(context);
        // Passing this as root attaches the inflated views to this layout and returns this layout,
        // so the lookups below search its own children.
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);

        final LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        rotateAnimation.setFillAfter(true);

        resetRotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        resetRotateAnimation.setInterpolator(interpolator);
        resetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        resetRotateAnimation.setFillAfter(true);

        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;
    }

    public void pullToRefresh() {
        headerText.setText(pullLabel);
    }

    public void refreshing() {
        headerText.setText(refreshingLabel);
        mRefreshEnd = false;
    }

    public void releaseToRefresh() {
        headerText.setText(releaseLabel);
    }

    public void reset() {
        headerText.setText(pullLabel);
        // The flag starts false, is set only here and is cleared only by refreshing, so it reads
        // true from a finished refresh until the next one begins.
        mRefreshEnd = true;
    }

    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public void setTextColor(int color) {
        headerText.setTextColor(color);
    }

}
