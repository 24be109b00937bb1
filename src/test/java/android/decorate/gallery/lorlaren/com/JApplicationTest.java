/*
 * Robolectric tests of the application object: the data fetched at start-up, where a tapped push
 * notification leads, and what the analytics code keeps when sending fails. StandIn.server() runs
 * once for the class and StandIn.newProcess() before each test. Push taps are replayed through
 * clickPush. The analytics checks read the failure file that GenerateAnalyzeData writes.
 */
package android.decorate.gallery.lorlaren.com;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.pages.CommonWebViewActivity;
import com.android.jiajuol.commonlib.util.AppGuiSPUtil;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.GenerateAnalyzeData;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.analyticslib.util.SDCardFileUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application object as the manifest names it: start-up fetches, push clicks and analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class JApplicationTest {

    /**
     * Prefix of the actions the push handler starts; the screen name and the package name follow
     * it. For example, the url "app/main_photo_list" yields ACTION + "main_photo_list_" + the
     * package name.
     */
    private static final String ACTION = "android.intent.action.notification_";

    private JApplication app;

    @BeforeClass
    public static void startBackend() {
        StandIn.server();
    }

    @Before
    public void setUp() {
        StandIn.newProcess();
        app = (JApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Hands a message with after_open "go_custom" and the given custom text to the push agent's
     * click handler. It then returns the intent the app started in response, as Robolectric
     * recorded it.
     */
    private Intent clickPush(String custom) {
        UMessage message = new UMessage();
        message.after_open = "go_custom";
        message.custom = custom;
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, message);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startUpFetchesStoreAppInfoAndGuideData() {
        StandIn.await(new StandIn.Condition() {
            @Override
            public boolean met() {
                return AppInfoSPUtil.getAppInfo(app) != null && AppGuiSPUtil.getData(app) != null;
            }
        });
        assertNotNull(AppInfoSPUtil.getAppInfo(app).getApp_tel());
        assertNotNull(AppGuiSPUtil.getData(app));
    }

    @Test
    public void pushWithUrlOpensTheScreenItNames() {
        Intent intent = clickPush("{\"url\":\"app/main_photo_list\",\"extra\":\"1\"}");
        assertEquals(ACTION + "main_photo_list_" + app.getPackageName(), intent.getAction());
        // Resolving through the manifest checks that the action built from the url is one
        // MainActivity actually declares.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals("android.decorate.gallery.lorlaren.com.pages.MainActivity", target.activityInfo.name);
    }

    @Test
    public void pushWithOnlyH5UrlOpensTheWebPage() {
        Intent intent = clickPush("{\"h5_url\":\"http://127.0.0.1/h5/about.html\",\"extra\":\"2\"}");
        assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/about.html", intent.getStringExtra("url"));
    }

    @Test
    public void pushThatDoesNotParseOpensTheMainPage() {
        Intent intent = clickPush("not json");
        assertEquals(ACTION + "main_" + app.getPackageName(), intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void appStartEventReachesTheAnalyticsCallback() {
        // the kept payloads of earlier tests' apps are in the same file
        SDCardFileUtil kept = SDCardFileUtil.GetInstance(app);
        kept.deleteSDFile(GenerateAnalyzeData.FAILED_FILE);
        // Starting an activity is expected to emit __sys_app_start; finding it in the failure file
        // proves the payload went through the failure callback.
        Robolectric.buildActivity(Activity.class).setup();
        StandIn.await(() -> kept.readSDFile(GenerateAnalyzeData.FAILED_FILE).contains("__sys_app_start"));
        assertTrue(kept.readSDFile(GenerateAnalyzeData.FAILED_FILE).contains("__sys_app_start"));
    }

    @Test
    public void keptPayloadWithChineseTextIsResentUnchangedAtTheNextStart() {
        SDCardFileUtil kept = SDCardFileUtil.GetInstance(app);
        AnalyEventMap data = new AnalyEventMap();
        data.put("style", "日式");
        // The Chinese value checks that the payload is neither escaped nor re-encoded on its way
        // into the file and back out on resend.
        AnalyzeAgent.getInstance().onCustomEvent("kept_event", "page", data);
        StandIn.await(() -> kept.readSDFile(GenerateAnalyzeData.FAILED_FILE).contains("kept_event"));

        // the next start resends what was kept; it fails again and is kept again, and an event
        // sent after it is kept after it
        app.onCreate();
        // This later event is expected to be kept after the resent one, so waiting for it gives
        // the resend time to finish before the check below.
        AnalyzeAgent.getInstance().onCustomEvent("after_start", "page", null);
        StandIn.await(() -> kept.readSDFile(GenerateAnalyzeData.FAILED_FILE).contains("after_start"));
        assertTrue(kept.readSDFile(GenerateAnalyzeData.FAILED_FILE).contains("\"data\":{\"style\":\"日式\"}"));
    }
}
