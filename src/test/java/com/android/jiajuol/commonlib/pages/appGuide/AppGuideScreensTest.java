/*
 * Robolectric tests that drive AppGuideStepsPageActivity with swipes and grid taps, then read what
 * reached the backend's guide_logs and applications records and the values AppGuiSPUtil stored.
 * The backend is started once per class, and each test calls StandIn.newProcess() before taking
 * the application context. openGuide builds the guide and idles the main looper briefly, grid
 * finds a step's GridView by fragment class, swipe sends a down and up pair, and awaitGuideLog
 * waits for the one new log record a test causes. The last test calls SubmitFreeDesign directly
 * rather than going through the screens.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.content.Context;
import android.decorate.gallery.lorlaren.com.pages.AppGuideStepsPageActivity;
import android.decorate.gallery.lorlaren.com.pages.MainActivity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.util.AppGuiSPUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run guide as the app starts it: the house type and style steps, skip, and what the
 * server is told; and the guide's free-design submit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGuideScreensTest {

    private Context context;

    @BeforeClass
    public static void startBackend() {
        StandIn.server();
    }

    @Before
    public void setUp() {
        StandIn.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    private static AppGuideStepsPageActivity openGuide() {
        AppGuideStepsPageActivity guide = Robolectric.buildActivity(AppGuideStepsPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return guide;
    }

    /**
     * The step is looked up by fragment class among the attached fragments, and an AssertionError
     * naming the step is thrown if none matches.
     */
    private static GridView grid(AppGuideStepsPageActivity guide, Class<? extends Fragment> step) {
        for (Fragment fragment : guide.getSupportFragmentManager().getFragments()) {
            if (step.isInstance(fragment)) {
                return (GridView) fragment.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError(step.getSimpleName());
    }

    private static Map<String, String> awaitGuideLog(int before) {
        StandIn.await(() -> StandIn.server().records("guide_logs").size() > before);
        List<Map<String, String>> logs = StandIn.server().records("guide_logs");
        // Exactly one new record is allowed: with 4 before, the list must hold 5, and the returned
        // record is the one at index 4.
        assertEquals(before + 1, logs.size());
        return logs.get(before);
    }

    private static void swipe(View pager, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Down and up share y 100 and are 100 ms apart with no move event between them, so only x
        // changes, from fromX to toX.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void stepsRecordTheChoicesAndReportThemWhenFinished() {
        int before = StandIn.server().records("guide_logs").size();
        AppGuideStepsPageActivity guide = openGuide();
        MyViewPage pager = (MyViewPage) guide.findViewById(R.id.guide_pager);
        swipe(pager, 300, 50);
        // Swiping forward before any choice leaves the pager on the first step.
        assertEquals(0, pager.getCurrentItem());

        GridView houseTypes = grid(guide, AppGuideFragment2.class);
        // Tapping position 1 picks the house type that is sent as id 2 and moves the pager on
        // without a swipe.
        houseTypes.performItemClick(null, 1, 0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, guide.findViewById(R.id.indicator).getVisibility());
        // Once a house type is chosen, swipes move back and forward between the two steps.
        swipe(pager, 50, 300);
        assertEquals(0, pager.getCurrentItem());
        swipe(pager, 300, 50);
        assertEquals(1, pager.getCurrentItem());

        View submit = guide.findViewById(R.id.tv_submit);
        // Submit stays disabled until a style is picked; position 3 is the style that is sent and
        // stored as 33.
        assertFalse(submit.isEnabled());
        grid(guide, AppGuideFragment3.class).performItemClick(null, 3, 0);
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        Map<String, String> log = awaitGuideLog(before);
        assertEquals("0", log.get("is_skipped"));
        assertEquals("2", log.get("house_type_id"));
        assertEquals("33", log.get("style_id"));
        assertEquals("33", AppGuiSPUtil.getStyleID(context));
        assertTrue(AppGuiSPUtil.getFinishGuide(context));
    }

    @Test
    public void skipGoesToTheMainPageAndReportsTheSkip() {
        int before = StandIn.server().records("guide_logs").size();
        AppGuideStepsPageActivity guide = openGuide();
        guide.findViewById(R.id.tv_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        Map<String, String> log = awaitGuideLog(before);
        assertEquals("1", log.get("is_skipped"));
        // A skip sends no style_id and leaves both AppGuiSPUtil flags false.
        assertNull(log.get("style_id"));
        assertFalse(AppGuiSPUtil.getFinishGuide(context));
        assertFalse(AppGuiSPUtil.getSkipTime(context));
    }

    @Test
    public void submitFreeDesignSendsTheGuideChoices() {
        UserChooseGuiBean choice = new UserChooseGuiBean();
        choice.setArea("2");
        choice.setDecoration_level_name("严选大牌 经济实惠");
        choice.setHouse_class_name("老房");
        choice.setHouse_type_name("二居室");
        choice.setStyle_id("33");
        // The name, phone and choices are sent, and the success toast shows once the backend
        // answers.
        new SubmitFreeDesign(context).doSubmit("钱女士", "13500000050", choice);
        StandIn.await(() -> "预约成功".equals(StandIn.toast()));
        assertEquals("预约成功", StandIn.toast());

        List<Map<String, String>> applications = StandIn.server().records("applications");
        // The last application record is the one just sent.
        Map<String, String> sent = applications.get(applications.size() - 1);
        assertEquals("13500000050", sent.get("phone"));
        assertEquals("2", sent.get("area_id"));
        assertEquals("33", sent.get("style_id"));
        // des joins 引导页 with the decoration level, house class and house type names, separated by
        // commas; area and style go in their own fields.
        assertEquals("引导页,严选大牌 经济实惠,老房,二居室", sent.get("des"));
    }
}
