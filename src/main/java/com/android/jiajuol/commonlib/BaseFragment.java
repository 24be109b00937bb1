package com.android.jiajuol.commonlib;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's fragments: tells when the fragment becomes visible to the user or stops being
 * so (the pages start and end their analytics there), and shows the shared error page.
 */
public class BaseFragment extends Fragment {

    protected Context mContext;
    protected View errorPage;
    protected TextView tv_network_connect_failed;
    protected TextView tv_net_failed_tips;
    private View iv_error_pic;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public String getPageId() {
        return null;
    }

    public String getPageIdForTouchDown() {
        return getPageId();
    }

    /**
     * @param invokeInResumeOrPause true when the change comes from onResume or onPause, false when
     *                              from a page switch or a show/hide
     */
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
    }

    /**
     * Visible to the user takes both: chosen in its pager (the user-visible hint) and not hidden
     * by a fragment transaction.
     */
    private boolean isShown() {
        return getUserVisibleHint() && !isHidden();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Compared before super overwrites the hint, so setting the same value again raises no
        // event.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // While paused or hidden nothing is reported; onResume or onHiddenChanged reports the
        // state once it takes effect.
        if (changed && isResumed() && !isHidden()) {
            onVisibleToUserChanged(isVisibleToUser, false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment whose hint is false stays unseen whether hidden or shown, so its hide and
        // show report nothing.
        if (isResumed() && getUserVisibleHint()) {
            onVisibleToUserChanged(!hidden, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resumed page that is off-screen in a pager reports nothing here.
        if (isShown()) {
            onVisibleToUserChanged(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so every visible report from there gets a matching invisible one.
        if (isShown()) {
            onVisibleToUserChanged(false, true);
        }
    }

    protected void initErrorPage(View root) {
        errorPage = root.findViewById(R.id.error_page);
        tv_network_connect_failed = (TextView) root.findViewById(R.id.tv_network_connect_failed);
        tv_net_failed_tips = (TextView) root.findViewById(R.id.tv_net_failed_tips);
        iv_error_pic = root.findViewById(R.id.iv_error_pic);
        if (errorPage != null) {
            errorPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadErrorPage();
                }
            });
        }
    }

    /**
     * A tap on the error page retries; pages override this to fetch again.
     */
    protected void reloadErrorPage() {
        hideErrorPage();
    }

    /**
     * 0 network failure, 1 nothing found, 2 login needed (the only one with the picture).
     */
    protected void showErrorPage(int type) {
        // Stays a no-op unless initErrorPage found error_page in the layout.
        if (errorPage == null) {
            return;
        }
        // Any other type changes nothing on screen.
        if (type == 0) {
            setErrorText(getString(R.string.network_connect_failed), getString(R.string.network_connect_failed_tip));
        } else if (type == 1) {
            setErrorText(getString(R.string.no_result), "");
        } else if (type == 2) {
            setErrorText(getString(R.string.login_for_more), "");
            // Must follow setErrorText, which always hides the picture first.
            iv_error_pic.setVisibility(View.VISIBLE);
        }
    }

    protected void setErrorText(String result, String desc) {
        if (errorPage == null) {
            return;
        }
        iv_error_pic.setVisibility(View.GONE);
        tv_network_connect_failed.setText(result);
        tv_net_failed_tips.setText(desc);
        tv_net_failed_tips.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.VISIBLE);
    }

    protected void hideErrorPage() {
        if (errorPage != null) {
            errorPage.setVisibility(View.GONE);
        }
    }
}
