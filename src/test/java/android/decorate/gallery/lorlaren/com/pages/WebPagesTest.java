/*
 * Robolectric tests that build the app's web-page activities from intents and check, through
 * Robolectric shadows, which URL each WebView loaded, which activity each page starts next and
 * whether it finishes. The backend from StandIn.server() is started once for the class, and its
 * apiHost is the base of every page URL. Each test then calls StandIn.newProcess() and takes the
 * Robolectric application as the context for intents and stored settings. The loaded and title
 * helpers read a page's myWebView URL and header title, and the link test runs
 * linksToOtherSitesGoToTheBrowser for three activity classes.
 */
package android.decorate.gallery.lorlaren.com.pages;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.decorate.gallery.lorlaren.com.R;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.biz.dtos.AppUrlInfo;
import com.android.jiajuol.commonlib.pages.AppInfoWebViewActivity;
import com.android.jiajuol.commonlib.pages.CommonWebViewActivity;
import com.android.jiajuol.commonlib.pages.decorationsubject.InsertAdWebViewActivity;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages: a link in the launch ad, and the registration note and policy pages.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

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

    private static String loaded(Activity page) {
        // getLastLoadedUrl stays null until the view has been asked to load a URL, which is why
        // the policy test polls it.
        return shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.head_text_title)).getText().toString();
    }

    @Test
    public void linkInTheLaunchAdOpensTheWebPageWhoseBackGoesToMain() {
        String host = StandIn.server().apiHost();
        // The ad's duration is passed as the string "5", not as an int extra.
        Intent intent = new Intent(app, AdvertWebView.class).putExtra("durationTime", "5").putExtra("url", host + "h5/launch_ad.html");
        AdvertWebView ad = Robolectric.buildActivity(AdvertWebView.class, intent).setup().get();
        WebView adView = (WebView) ad.findViewById(R.id.myWebView);
        // Calling the web view client directly acts like a tap on a link inside the ad; the ad is
        // expected to hand the link to WebViewActivity and finish itself.
        shadowOf(adView).getWebViewClient().shouldOverrideUrlLoading(adView, host + "h5/agreement.html");
        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(ad.isFinishing());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(host + "h5/agreement.html", loaded(web));
        // The ad page has already finished, so the header's back arrow must open MainActivity
        // rather than return to the ad.
        web.findViewById(R.id.head_left_img).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    /** A link on the page's own site stays in its web view; one to another site goes to the browser. */
    private static void linksToOtherSitesGoToTheBrowser(Activity page, String site) {
        WebView view = (WebView) page.findViewById(R.id.myWebView);
        // A return of false means the WebView keeps the same-site link itself, so no activity is
        // started.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, site + "h5/agreement.html"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/page"));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://elsewhere.example/page", browser.getAction() + " " + browser.getDataString());
    }

    @Test
    public void webPagesOpenLinksToOtherSitesInTheBrowser() {
        String site = StandIn.server().apiHost();
        Intent push = new Intent(app, CommonWebViewActivity.class).putExtra("url", site + "h5/about.html").putExtra("title", "关于");
        // Each of the three activities is opened on a page from the backend's own site before its
        // links are tried.
        linksToOtherSitesGoToTheBrowser(Robolectric.buildActivity(CommonWebViewActivity.class, push).setup().get(), site);
        Intent adPage = new Intent(app, WebViewActivity.class).putExtra("url", site + "h5/launch_ad.html");
        linksToOtherSitesGoToTheBrowser(Robolectric.buildActivity(WebViewActivity.class, adPage).setup().get(), site);
        Intent gridAd = new Intent(app, InsertAdWebViewActivity.class).putExtra("url", site + "h5/launch_ad.html").putExtra("title", "广告");
        linksToOtherSitesGoToTheBrowser(Robolectric.buildActivity(InsertAdWebViewActivity.class, gridAd).setup().get(), site);
    }

    @Test
    public void appInfoPageShowsTheStoredNoteAndFetchesAMissingPolicy() {
        // the start-up fetches have stored the note; then it is gone, as on a device that never got it
        StandIn.await(() -> AppInfoSPUtil.getRegInfo(app) != null);
        assertNotNull(AppInfoSPUtil.getRegInfo(app));
        // Clearing every stored page and then saving back only the note leaves the policy missing,
        // so the policy page has to fetch it.
        AppInfoSPUtil.deleteAll(app);
        AppUrlInfo note = new AppUrlInfo();
        note.setTitle("注册须知");
        // The ?stored query makes this URL distinct, so a match shows that the page used this
        // saved note.
        note.setUrl(StandIn.server().apiHost() + "h5/reg_note.html?stored");
        AppInfoSPUtil.saveRegNoteInfo(app, note);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        // true opens the registration note and false opens the service policy, as the two titles
        // asserted below show.
        AppInfoWebViewActivity.startActivity(from, true);
        Activity notePage = Robolectric.buildActivity(AppInfoWebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("注册须知", title(notePage));
        assertEquals(note.getUrl(), loaded(notePage));

        AppInfoWebViewActivity.startActivity(from, false);
        Activity policyPage = Robolectric.buildActivity(AppInfoWebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The policy page has nothing to load until the fetch answers, so the test waits for a URL
        // before checking it.
        StandIn.await(() -> loaded(policyPage) != null);
        assertEquals("用户服务协议", title(policyPage));
        assertEquals(StandIn.server().apiHost() + "h5/agreement.html", loaded(policyPage));
        // The fetched policy is also written back to AppInfoSPUtil, not only shown.
        assertEquals("用户服务协议", AppInfoSPUtil.getPolicyInfo(app).getTitle());
    }
}
