package com.android.jiajuol.commonlib.callbacks;

/**
 * Posted when the photo page's long-press menu asks to collect the current photo.
 */
public class AddCollectEvent {
}
