package com.android.jiajuol.commonlib.callbacks;

/**
 * Lists whose like icons are redrawn after a like changes.
 */
public interface DoLikeInterface {
    /**
     * Implementers redraw their like icons for the given loveType.
     */
    void resetLoveImage(String loveType);
}
