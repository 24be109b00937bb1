package com.android.jiajuol.commonlib.biz.callbacks;

/**
 * Outcome of a DownloadBiz download; called on a worker thread.
 */
public interface FileDownloadCallback {

    /**
     * Post to the main thread before touching views.
     */
    void onDone();

    void onFailure();
}
