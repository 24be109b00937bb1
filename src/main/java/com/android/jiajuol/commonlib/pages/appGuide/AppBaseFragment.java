/*
 * Base for guide steps: onCreateView inflates the subclass's getLayoutId without attaching it.
 * onViewCreated then hands the view to initView after BaseFragment's own onViewCreated has run.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.BaseFragment;

/**
 * A step of the first-run guide: its layout, then its views.
 */
public abstract class AppBaseFragment extends BaseFragment {

    protected abstract int getLayoutId();

    protected abstract void initView(View parent);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container only supplies layout params; the fragment manager attaches the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
}
