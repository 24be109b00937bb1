package com.android.jiajuol.commonlib.pages.views.banner.holder;

import android.view.View;

/**
 * Makes the pages of a ConvenientBanner from the layout getLayoutId names.
 */
public interface CBViewHolderCreator<VH extends Holder> {
    VH createHolder(View itemView);

    /**
     * Layout inflated for every page before createHolder is called.
     */
    int getLayoutId();
}
