/*
 * Runs under Robolectric with the application context: storing one keyword twice must leave it in
 * the history once, and deleteAll must then leave the history empty.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoKeyWordHistorySPUtilTest {

    @Test
    public void searchHistoryKeepsEachWordOnceUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        PhotoKeyWordHistorySPUtil.putOneWordtoHistory(context, "客厅");
        PhotoKeyWordHistorySPUtil.putOneWordtoHistory(context, "客厅");
        // assertEquals compares with List.equals, so any List holding just this one word passes,
        // whatever its class.
        assertEquals(Collections.singletonList("客厅"), PhotoKeyWordHistorySPUtil.getAllWords(context));

        PhotoKeyWordHistorySPUtil.deleteAll(context);
        assertTrue(PhotoKeyWordHistorySPUtil.getAllWords(context).isEmpty());
    }
}
