package com.android.jiajuol.commonlib.pages.views.TagFlow;

/**
 * Adapters of a FlowTagLayout that say which tags start selected.
 */
public interface OnInitSelectedPosition {
    /**
     * Read once per tag each time FlowTagLayout reloads its views.
     */
    boolean isSelectedPosition(int position);
}
