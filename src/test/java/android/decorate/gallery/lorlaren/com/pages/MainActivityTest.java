/*
 * Robolectric tests of the main screen: the first-run privacy dialog and the flag it stores, the
 * three bottom tabs and their pager pages, and when the window ad shows. The flag is "is_agree" in
 * the "versioncode" preferences. Tests that must not see the dialog set it through agree() before
 * opening the activity. Each test begins with StandIn.newProcess().
 */
package android.decorate.gallery.lorlaren.com.pages;

import android.app.Application;
import android.app.Dialog;
import android.decorate.gallery.lorlaren.com.R;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.biz.dtos.WindowAdvertData;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * MainActivity: the privacy dialog of the first run, the tab bar and the window ad.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Seconds in a day (86,400): ad windows are given in seconds since the epoch.
     */
    private static final long DAY = 24 * 3600L;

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

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private boolean agreed() {
        return app.getSharedPreferences("versioncode", 0).getBoolean("is_agree", false);
    }

    private void agree() {
        // commit() writes synchronously, so the flag is stored before the activity opens.
        app.getSharedPreferences("versioncode", 0).edit().putBoolean("is_agree", true).commit();
    }

    @Test
    public void privacyDialogDeclineClosesTheAppAndAgreeIsKept() {
        MainActivity first = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_left_btn).performClick();
        // Declining finishes the activity and stores nothing.
        StandIn.await(() -> first.isFinishing());
        assertTrue(first.isFinishing());
        assertFalse(agreed());

        open();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_dialog_right_btn).performClick();
        StandIn.await(this::agreed);
        assertTrue(agreed());
        assertFalse(dialog.isShowing());

        // With the agreement stored, a third start must not show any further dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        open();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tabBarSwitchesPages() {
        agree();
        MainActivity main = open();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // The colour a selected tab's label is expected to take.
        int selected = main.getResources().getColor(R.color.color_ed5d36);

        main.findViewById(R.id.main_mine).performClick();
        // mine is page 2, case page 1 and gallery page 0; each tap also colours that tab's label.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(selected, ((TextView) main.findViewById(R.id.main_mine_text)).getCurrentTextColor());
        main.findViewById(R.id.main_case).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, ((TextView) main.findViewById(R.id.main_case_text)).getCurrentTextColor());
        main.findViewById(R.id.main_gallery).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, ((TextView) main.findViewById(R.id.main_gallery_text)).getCurrentTextColor());
    }

    @Test
    public void windowAdShowsOnlyInsideItsWindow() {
        agree();
        // Robolectric instruments the app package (its name starts with "android.") as framework
        // code, so its System.currentTimeMillis() reads the emulated clock: set that to today
        long now = System.currentTimeMillis() / 1000;
        SystemClock.setCurrentTimeMillis(now * 1000);
        // Three windows around now: two days ago to one day ago, one to two days ahead, and
        // yesterday to tomorrow. With now = N the last one spans N − 86400 to N + 86400, the only
        // window containing now.
        for (long[] window : new long[][]{{-2 * DAY, -DAY}, {DAY, 2 * DAY}, {-DAY, DAY}}) {
            WindowAdvertData ad = new WindowAdvertData();
            // Each ad gets its own id from its start offset, "w-172800" for the first window.
            ad.setId("w" + window[0]);
            ad.setIs_show_side_btn("1");
            ad.setSkip_type("2");
            ad.setApp_url("app/free_design");
            ad.setBegin_time(String.valueOf(now + window[0]));
            ad.setEnd_time(String.valueOf(now + window[1]));
            AppInfoSPUtil.saveWindowAD(app, ad);
            // Dialogs shown before this start, so a new ad dialog counts as exactly one more.
            int shown = ShadowDialog.getShownDialogs().size();
            MainActivity main = open();

            // Both comparisons are strict: the window must have begun and must not have ended yet.
            boolean inside = window[0] < 0 && window[1] > 0;
            assertEquals(inside ? View.VISIBLE : View.GONE, main.findViewById(R.id.iv_ad_sile).getVisibility());
            assertEquals(inside ? shown + 1 : shown, ShadowDialog.getShownDialogs().size());
        }
        // The loop ends with the current window, so the latest dialog is that ad's and holds the
        // ad image.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_ad_image));
    }
}
