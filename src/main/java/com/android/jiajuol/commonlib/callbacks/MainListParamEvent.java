package com.android.jiajuol.commonlib.callbacks;

/**
 * Asks the main screen to open a list with one filter; type 2 is the photo list.
 */
public class MainListParamEvent {
    public int type;
    /**
     * The filter key and its value id, both filled in by the poster.
     */
    public String condition_key;
    public String id;
}
