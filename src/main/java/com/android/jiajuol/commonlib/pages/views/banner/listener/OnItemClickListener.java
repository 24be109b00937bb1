/*
 * Receives the tapped banner page's index into its data list, not its adapter position.
 */
package com.android.jiajuol.commonlib.pages.views.banner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
