/*
 * Drives the mine tab, the liked photo and case lists and the ad recommendation screen under
 * Robolectric, against the backend reached through StandIn. Each test either registers a user
 * first or opens a screen directly, then clicks views and checks the intents the host activity
 * queued. Fragments are attached to a bare FragmentActivity by host, and awaitRows polls the main
 * looper until an asynchronous load has filled a list. The backend is started once for the class,
 * and StandIn.newProcess runs before every test.
 */
package com.android.jiajuol.commonlib.pages.mine;

import android.content.Context;
import android.decorate.gallery.lorlaren.com.pages.TkNewMineFragment;
import android.decorate.gallery.lorlaren.com.pages.gallery.OtherCollectionActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.StandIn.Result;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.pages.decorationsubject.InsertAdWebViewActivity;
import com.android.jiajuol.commonlib.pages.freeapply.NewFreeDesignApplyActivity;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.mine.login.UserInfoActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.android.jiajuol.commonlib.StandIn.params;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "mine" tab (the app's TkNewMineFragment), the liked photos and cases lists and the
 * recommended ads.
 */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    /**
     * The Robolectric application, fetched again in setUp; used for strings, registration and the
     * Biz objects.
     */
    private Context context;

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test, so the server exists before the first screen loads.
        StandIn.server();
    }

    @Before
    public void setUp() {
        StandIn.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    private static ActivityController<FragmentActivity> host(Fragment fragment) {
        // setup() takes the activity through create, start and resume, and commitNow attaches the
        // fragment synchronously, so its views can be found as soon as host returns.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    private static String started(FragmentActivity activity) {
        // Pops the next queued start, so two calls in a row read two different starts; if nothing
        // was started, or the intent has no component, this throws a NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Waits, a frame at a time, until the list shows this many rows.
     */
    private static BaseQuickAdapter<?, ?> awaitRows(FragmentActivity activity, int listId, int rows) {
        // Each poll advances the main looper by 20 ms so posted callbacks and delivered responses
        // run; the list can be null until the fragment has inflated it, and the cast requires a
        // BaseQuickAdapter.
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView list = (RecyclerView) activity.findViewById(listId);
            return list != null && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == rows;
        });
        // One more idle after the size matches lets work posted together with the last data run
        // before the adapter is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(listId)).getAdapter();
    }

    @Test
    public void mineTabShowsTheLoginStateAndOpensItsRows() {
        // Starts logged out: the name shows the login prompt string, the edit icon is hidden, and
        // the user row leads to LoginActivity.
        ActivityController<FragmentActivity> controller = host(new TkNewMineFragment());
        FragmentActivity activity = controller.get();
        TextView name = (TextView) activity.findViewById(R.id.user_name);
        assertEquals(context.getString(R.string.login_text), name.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_edit).getVisibility());
        activity.findViewById(R.id.rl_user_information).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));

        LoginResult login = StandIn.register(context, "13500000030", "阿明");
        // Pausing and resuming makes the fragment read the login state again; the test expects the
        // new nickname and the visible edit icon only after this.
        controller.pause().resume();
        assertEquals("阿明", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_edit).getVisibility());
        activity.findViewById(R.id.rl_user_information).performClick();
        assertEquals(UserInfoActivity.class.getName(), started(activity));
        activity.findViewById(R.id.rl_mine_collect).performClick();
        Intent collection = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherCollectionActivity.class.getName(), collection.getComponent().getClassName());
        // The collection screen gets the registered user's id under the key "useid", compared with
        // the id that registration returned.
        assertEquals(login.getUser_base_id(), collection.getStringExtra("useid"));
        activity.findViewById(R.id.rl_recommend).performClick();
        assertEquals(AdRecommendActivity.class.getName(), started(activity));
    }

    @Test
    public void likedListsShowWhatTheUserFavourited() {
        LoginResult login = StandIn.register(context, "13500000031", "阿亮");
        // The favourites are added before the fragment is created, so its first load already
        // contains them; the subject call takes a full parameter map with action and user id,
        // while the photo call takes only the id.
        MineBiz mineBiz = new MineBiz(context);
        Result<BaseResponse> photo = new Result<>();
        mineBiz.addFavouritePhoto("3", photo);
        assertEquals("1000", photo.await().value.getCode());
        Result<BaseResponse> subject = new Result<>();
        mineBiz.addFavouriteSubject(params("action", "user_subject_add", "subject_id", "2",
                "user_base_id", login.getUser_base_id()), subject);
        assertEquals("1000", subject.await().value.getCode());

        FragmentActivity activity = host(new MineFragment()).get();
        // Each list is awaited on its own, because each fills when its own load arrives.
        List<?> photos = awaitRows(activity, R.id.gridview_library_photo, 1).getData();
        assertEquals("3", ((Photo) photos.get(0)).getPhoto_id());
        List<?> cases = awaitRows(activity, R.id.listview_cases, 1).getData();
        assertEquals("2", ((DecorationCase) cases.get(0)).getSubject_id());
    }

    @Test
    public void recommendedAdsOpenTheirPageAndReportTheClick() {
        AdRecommendActivity activity = Robolectric.buildActivity(AdRecommendActivity.class,
                new Intent(context, AdRecommendActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_user_list);
        // Rows already in ad_records are counted first, so that only the two reports caused by the
        // clicks below are checked.
        List<?> ads = awaitRows(activity, R.id.recycler_view_user_list, 3).getData();
        int before = StandIn.server().records("ad_records").size();

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent nativePage = shadowOf(activity).getNextStartedActivity();
        // This intent is resolved through the package manager rather than read through started(),
        // so the check does not require an explicit component.
        assertEquals(NewFreeDesignApplyActivity.class.getName(), context.getPackageManager()
                .resolveActivity(nativePage, 0).activityInfo.name);

        // Row 2 has to be scrolled into view and laid out first; findViewHolderForAdapterPosition
        // returns null for a row that has not been laid out.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsertAdWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web page gets the ad's clickurl and a fixed title.
        assertEquals(((Photo) ads.get(2)).getClickurl(), web.getStringExtra("url"));
        assertEquals("装修要花多少钱", web.getStringExtra("title"));

        // Click reports arrive asynchronously, so the test waits for exactly two new records and
        // reads only the slice after before; a set is compared because the two reports can arrive
        // in either order.
        StandIn.await(() -> StandIn.server().records("ad_records").size() == before + 2);
        Set<String> clicked = new HashSet<>();
        for (Map<String, String> record : StandIn.server().records("ad_records").subList(before, before + 2)) {
            assertEquals("2", record.get("event"));
            clicked.add(record.get("ad_id"));
        }
        assertEquals(new HashSet<>(Arrays.asList("101", "103")), clicked);
    }
}
