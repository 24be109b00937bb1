/*
 * Checks the push message list and the screens one batch opens: a photo grid reached by tapping a
 * list row, and a case list reached through a push route string. Rows are built on demand through
 * the list adapter rather than read from laid-out children. Because every read goes through the
 * adapter, a poll sees data that has just been reloaded. Loads from the StandIn server are
 * asynchronous, so each screen is waited on before its contents are counted or read.
 */
package com.android.jiajuol.commonlib.pages.push.page;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.pages.push.ModularJumpUtil;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push message list and the photos or cases of one push batch.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreensTest {

    /**
     * Robolectric application, taken again before each test; it also starts the routed intent in
     * the second test.
     */
    private Application app;

    @BeforeClass
    public static void startBackend() {
        StandIn.server();
    }

    @Before
    public void setUp() {
        StandIn.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Passing null as the recycled view makes the adapter build a new row from its current data
     * each call, so repeated calls see changes after a reload.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsBatchesAndOpeningOneShowsItsPhotosAndMarksItRead() {
        BaseNotificationListActivity activity = Robolectric.buildActivity(BaseNotificationListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_notification);
        // The list fills only after the server answers, so counts are read after the wait.
        StandIn.await(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("北欧客厅灵感合集，来看看吧", text(row(list, 0), R.id.tv_notification_content));
        // the third batch: bedroom photos (ads open the first two)
        assertEquals("卧室这样布置，睡得更好", text(row(list, 2), R.id.tv_notification_content));
        // A visible red dot on the third row marks that batch as unread before it is opened.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.red_dot).getVisibility());

        // Position 2 with id 2 opens the third batch; its intent carries the batch as JSON under
        // PAGE_JUMP_PARAMS, here batch 3.
        list.performItemClick(row(list, 2), 2, 2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseNotificationPhotoListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"batch\":\"3\"}", opened.getStringExtra("PAGE_JUMP_PARAMS"));
        BaseNotificationPhotoListActivity photos = Robolectric.buildActivity(BaseNotificationPhotoListActivity.class, opened).setup().get();
        RecyclerView grid = photos.findViewById(R.id.rv_notification);
        StandIn.await(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(5, grid.getAdapter().getItemCount());

        // back on the list, a pull shows the batch read
        ((SwipeToLoadLayout) activity.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // The dot changes only after the list reloads, so the test polls a freshly built row until
        // the dot is GONE.
        StandIn.await(() -> row(list, 2).findViewById(R.id.red_dot).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.red_dot).getVisibility());
    }

    @Test
    public void caseBatchOpenedAsThePushRouteSendsItListsItsCases() {
        // The route string goes to ModularJumpUtil with the application as context, and the intent
        // it starts is read back from the application's shadow.
        ModularJumpUtil.modularJump(app, "app/recommend_case_list?batch=2");
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager names the target activity whether the intent is
        // explicit or matched by its action or data.
        assertEquals(BaseNotificationSubjectListActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        BaseNotificationSubjectListActivity activity = Robolectric.buildActivity(BaseNotificationSubjectListActivity.class, opened).setup().get();
        ListView list = activity.findViewById(R.id.rv_notification);
        StandIn.await(() -> list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(row(list, i), R.id.case_subject));
        }
        // The order of the titles matters, as the assertion compares whole lists.
        assertEquals(Arrays.asList("52㎡日式小家，住出一室一厅", "45㎡简约一居，一个人的小窝", "68㎡北欧公寓，阳台有花园"), titles);
    }
}
