/*
 * Drives the app's start path from the launcher through the first-run guide or the launch ad to
 * MainActivity, in Robolectric with the main looper's clock moved by hand. The backend is started
 * once for the class, and each test begins as a fresh process through StandIn.newProcess. Which
 * screen StartUpActivity opens is decided by what a test stores before launching: the
 * guide-finished flag, a saved launch ad with its time window, or the skip time under time_key.
 * The helpers wait, nextAfter and launch move the clock, and next and nextAfter read and check the
 * intent an activity started.
 */
package android.decorate.gallery.lorlaren.com.pages;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.gallery.CollectionFragment;
import android.decorate.gallery.lorlaren.com.pages.gallery.GalleryFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.biz.dtos.AdvertData;
import com.android.jiajuol.commonlib.util.AppGuiSPUtil;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path from the launcher: the 2 s start-up page, the first-run guide, the launch ad
 * and MainActivity with its tabs. `mvn -B test -Dtest=StartPathTest` is the project's start
 * command; the first test prints the screens it passes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Milliseconds in a day (24 × 3600 × 1000 = 86,400,000). The L suffix makes the product a
     * long, so 6 * DAY or 8 * DAY elsewhere is computed as a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Application app;

    /**
     * StandIn.server starts the backend on its first call only, but it sets the API host property
     * on every call.
     */
    @BeforeClass
    public static void startBackend() {
        StandIn.server();
    }

    @Before
    public void setUp() {
        // Drops the biz singletons so that none of them still holds the previous test's context.
        StandIn.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    private static void wait(int millis) {
        // Moves the main looper's clock forward by millis and runs every task due in that span, so
        // SystemClock.uptimeMillis advances by the same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // This takes the intent off the activity's started list, so a second call sees the next
        // start or null. With nothing started, getComponent throws on null and the test fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Lets the app's clock run until the activity opens the next screen, and checks that this
     * happened the given time after begin. (Robolectric runs a view animation to its end on the
     * first idle, moving the clock with it.)
     */
    private static Intent nextAfter(Activity activity, Class<?> expected, long begin, long millis) {
        // Polls in 100 ms steps of app time, for at most 10 s. Peek leaves the intent in place so
        // that next can still take it.
        while (shadowOf(activity).peekNextStartedActivity() == null && SystemClock.uptimeMillis() - begin < 10000) {
            wait(100);
        }
        long elapsed = SystemClock.uptimeMillis() - begin;
        // The start must fall in [millis, millis + 200). For example, with millis 2000, a start
        // seen at begin + 2050 passes, and one first seen at begin + 2200 fails.
        assertTrue("after " + elapsed + " ms", elapsed >= millis && elapsed < millis + 200);
        return next(activity, expected);
    }

    private static AdvertData ad(String url, long beginOffset, long endOffset) {
        AdvertData ad = new AdvertData();
        ad.setH5_url(url);
        ad.setTime_length("5");
        // Begin and end are stored as epoch seconds. The offsets are in milliseconds from now, so
        // -3600000 and 3600000 give a window from one hour ago to one hour ahead.
        ad.setBegin(String.valueOf((System.currentTimeMillis() + beginOffset) / 1000));
        ad.setEnd(String.valueOf((System.currentTimeMillis() + endOffset) / 1000));
        return ad;
    }

    /** Starts the launcher, lets its animation end and returns the screen it opened. */
    private Intent launch() {
        // setup() runs create, start, postCreate, resume and visible. The 2100 ms that follow
        // carry the clock past the 2 s start-up page.
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        wait(2100);
        assertTrue(start.isFinishing());
        // May return null if the launcher finished without starting anything.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesFromTheLauncherThroughTheGuideToTheMainTabs() {
        // Checks that the manifest's launch entry is StartUpActivity, then starts it with that
        // very intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartUpActivity.class.getName(), launcher.getComponent().getClassName());
        // Taken before the activity is built, so the measured 2000 ms includes creation and the
        // animation.
        long begin = SystemClock.uptimeMillis();
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class, launcher).setup().get();
        // No guide-finished flag has been saved in this fresh process, so the guide comes next.
        Intent guide = nextAfter(start, AppGuideStepsPageActivity.class, begin, 2000);
        System.out.println("start path: StartUpActivity (the launcher), its 2 s animation, then the first-run guide");

        Activity guidePage = Robolectric.buildActivity(AppGuideStepsPageActivity.class, guide).setup().get();
        System.out.println("start path: AppGuideStepsPageActivity, tapping 跳过");
        guidePage.findViewById(R.id.tv_skip).performClick();
        Intent main = next(guidePage, MainActivity.class);

        MainActivity mainPage = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The privacy dialog is the latest one shown when MainActivity opens. Clicking its right
        // button must dismiss it before the tabs are checked.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        System.out.println("start path: MainActivity, privacy dialog, tapping 同意");
        privacy.findViewById(R.id.tv_dialog_right_btn).performClick();
        assertFalse(privacy.isShowing());

        ViewPager pager = (ViewPager) mainPage.findViewById(R.id.viewPager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof GalleryFragment);
        assertTrue(tabs.getItem(1) instanceof CollectionFragment);
        assertTrue(tabs.getItem(2) instanceof TkNewMineFragment);
        assertEquals(0, pager.getCurrentItem());
        wait(600);
        final RecyclerView grid = (RecyclerView) tabs.getItem(0).getView().findViewById(R.id.gridview_library_photo);
        // The grid has two items besides its photos, so a count above 2 means at least one photo
        // arrived from the backend. The printout subtracts those two.
        StandIn.await(() -> grid.getAdapter().getItemCount() > 2);
        System.out.println("start path: MainActivity with its tabs 图库 | 动态 | 我的; the gallery tab shows "
                + (grid.getAdapter().getItemCount() - 2) + " photos from the backend under its banner");
    }

    @Test
    public void finishedGuideGoesThroughTheStoredLaunchAdToMain() {
        // With the guide marked finished and an ad stored whose window spans now, the launcher
        // should open AdvertWebView with the ad's URL and its "5" time length.
        AppGuiSPUtil.saveFinishGuide(app, true);
        String url = StandIn.server().apiHost() + "h5/launch_ad.html?stored";
        AppInfoSPUtil.saveStartingAD(app, ad(url, -3600000, 3600000));
        Intent intent = launch();
        assertEquals(AdvertWebView.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("durationTime"));

        AdvertWebView adPage = Robolectric.buildActivity(AdvertWebView.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) adPage.findViewById(R.id.myWebView)).getLastLoadedUrl());
        // Nothing opens before the skip tap, so the start that follows comes from the skip.
        assertNull(shadowOf(adPage).getNextStartedActivity());
        adPage.findViewById(R.id.skip).performClick();
        next(adPage, MainActivity.class);
        // skip stops the countdown: it does not open MainActivity a second time
        wait(3000);
        assertNull(shadowOf(adPage).getNextStartedActivity());
    }

    @Test
    public void untouchedLaunchAdGoesToMainWhenItsCountdownEnds() {
        // The ad page is opened directly with a 5 s duration, and nothing is touched.
        Intent intent = new Intent(app, AdvertWebView.class).putExtra("durationTime", "5")
                .putExtra("url", StandIn.server().apiHost() + "h5/launch_ad.html");
        long begin = SystemClock.uptimeMillis();
        AdvertWebView adPage = Robolectric.buildActivity(AdvertWebView.class, intent).setup().get();
        // MainActivity must open 5000 to 5199 ms after begin, which means the countdown alone
        // moved on.
        nextAfter(adPage, MainActivity.class, begin, 5000);
        assertTrue(adPage.isFinishing());
    }

    @Test
    public void guideComesBackOnlyMoreThanSevenDaysAfterItWasSkipped() {
        // An ad valid now is stored, so the skip time alone decides between the ad and the guide.
        // The guide-finished flag is not set here.
        AppInfoSPUtil.saveStartingAD(app, ad(StandIn.server().apiHost() + "h5/launch_ad.html", -3600000, 3600000));
        // The skip time is written straight into the app_gui_sp preferences as a millisecond
        // string. Six days back still yields the ad, and eight days back brings the guide back.
        app.getSharedPreferences("app_gui_sp", 0).edit()
                .putString("time_key", String.valueOf(System.currentTimeMillis() - 6 * DAY)).commit();
        assertEquals(AdvertWebView.class.getName(), launch().getComponent().getClassName());
        app.getSharedPreferences("app_gui_sp", 0).edit()
                .putString("time_key", String.valueOf(System.currentTimeMillis() - 8 * DAY)).commit();
        assertEquals(AppGuideStepsPageActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void storedLaunchAdOutsideItsWindowGivesWayToTheServersAd() {
        AppGuiSPUtil.saveFinishGuide(app, true);
        final String old = StandIn.server().apiHost() + "h5/old_ad.html";
        // One window ended a day ago and the other starts tomorrow. Each pass overwrites the
        // stored ad, and both passes must end on the server's ad.
        for (long[] window : new long[][]{{-2 * DAY, -DAY}, {DAY, 2 * DAY}}) {
            AppInfoSPUtil.saveStartingAD(app, ad(old, window[0], window[1]));
            // no animation frame runs until the fetch has answered, as on a device where it
            // answers within the 2 s
            ShadowChoreographer.setPaused(true);
            // Only create() runs here. The rest of the lifecycle is run after the await, once the
            // fetch has replaced the stored URL.
            ActivityController<StartUpActivity> start = Robolectric.buildActivity(StartUpActivity.class).create();
            StandIn.await(() -> !old.equals(AppInfoSPUtil.getStartingAD(app).getH5_url()));
            ShadowChoreographer.setPaused(false);
            start.start().postCreate(null).resume().visible();
            wait(2100);
            Intent intent = next(start.get(), AdvertWebView.class);
            // The URL handed on is the server's launch_ad.html, not the stored old_ad.html.
            assertEquals(StandIn.server().apiHost() + "h5/launch_ad.html", intent.getStringExtra("url"));
        }
    }
}
