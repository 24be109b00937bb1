package com.android.jiajuol.commonlib.callbacks;

/**
 * Posted after login or logout so that the user's lists load again.
 */
public class RefreshEvent {
}
