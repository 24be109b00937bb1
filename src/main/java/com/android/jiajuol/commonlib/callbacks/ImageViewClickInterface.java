package com.android.jiajuol.commonlib.callbacks;

/**
 * Clicks from a photo page back to the viewer that holds it.
 */
public interface ImageViewClickInterface {
    /**
     * A tap on the photo itself. Leaving full screen has its own callback.
     */
    void onGestureImageViewClick();

    void onClickExitFullScreen();
}
