/*
 * Wraps one banner page's view. initView runs from this constructor, before subclass fields are
 * initialised, and updateUI fills the page on each bind.
 */
package com.android.jiajuol.commonlib.pages.views.banner.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One page of a ConvenientBanner.
 */
public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
