/*
 * Exercises the service tab and the web screen it opens. NewServiceFragment is hosted in a bare
 * FragmentActivity, its pager is compared with the service list the app caches in AppInfoSPUtil,
 * and its WebView client is fed URLs to see which screen each one starts; ServiceWebViewActivity
 * is checked the same way, along with its dial button. Started screens are read through
 * nextStarted, which removes one intent per call, so each check must follow the URL that caused
 * it.
 */
package com.android.jiajuol.commonlib.pages.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.baiduMap.LocationBean;
import com.android.jiajuol.commonlib.biz.dtos.ServiceInfo;
import com.android.jiajuol.commonlib.pages.freeapply.FinishActivity;
import com.android.jiajuol.commonlib.pages.freeapply.NewFreeDesignForServiceFragment;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.LocationSPUtil;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service tab built from the server's service list, its web page and the web screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    /**
     * The Robolectric application, fetched again in setUp and used for preferences and intents.
     */
    private Context context;

    /**
     * Calls StandIn.server() once before any test so the backend exists for the whole class.
     */
    @BeforeClass
    public static void startBackend() {
        StandIn.server();
    }

    /**
     * StandIn.newProcess() runs first, then the context used by this test is taken.
     */
    @Before
    public void setUp() {
        StandIn.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Explicit intents are reported by class name; implicit ones as action, a space and data, e.g.
     * a dial of tel:4000000000 gives "android.intent.action.DIAL tel:4000000000"; if nothing was
     * started the null intent throws.
     */
    private static String nextStarted(FragmentActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void serviceTabsFollowTheServerListAndTheFormApplies() {
        // The pager size is compared with the cached service list, so the test waits until the
        // list has been stored.
        StandIn.await(() -> AppInfoSPUtil.getServiceInfo(context) != null);
        List<ServiceInfo> services = AppInfoSPUtil.getServiceInfo(context);
        // The location is stored before the fragment exists so its form reads it; the city code
        // 330100 checked at the end follows from it.
        LocationBean located = new LocationBean();
        located.setProvince("浙江省");
        located.setCity("杭州市");
        located.setCityCode("179");
        new LocationSPUtil(context).putData(located);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewServiceFragment()).commitNow();
        // Idling for 50 ms also runs work the fragment posted with a delay, not only work due
        // immediately.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewPager pager = (ViewPager) host.findViewById(R.id.id_viewpager);
        assertEquals(services.size(), pager.getAdapter().getCount());
        assertEquals("免费设计", pager.getAdapter().getPageTitle(0));
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof NewFreeDesignForServiceFragment);

        WebView page = (WebView) host.findViewById(R.id.myWebView);
        // The page loads the h5url of the second service, at index 1.
        assertEquals(services.get(1).getH5url(), shadowOf(page).getLastLoadedUrl());
        // Three kinds of URL take three paths: a page on the API host opens
        // ServiceWebViewActivity, a tel: link dials, and any other link is sent to ACTION_VIEW.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, StandIn.server().apiHost() + "h5/agreement.html");
        assertEquals(ServiceWebViewActivity.class.getName(), nextStarted(host));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4000000000");
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", nextStarted(host));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/page");
        assertEquals(Intent.ACTION_VIEW + " https://elsewhere.example/page", nextStarted(host));

        ((TextView) host.findViewById(R.id.et_name)).setText("孙先生");
        ((TextView) host.findViewById(R.id.et_phone1)).setText("13500000060");
        host.findViewById(R.id.tv_submit_apply).performClick();
        // Polling removes any earlier started intents until FinishActivity appears.
        StandIn.await(() -> {
            Intent next = shadowOf(host).getNextStartedActivity();
            return next != null && FinishActivity.class.getName().equals(next.getComponent().getClassName());
        });
        List<Map<String, String>> applications = StandIn.server().records("applications");
        Map<String, String> sent = applications.get(applications.size() - 1);
        assertEquals("13500000060", sent.get("phone"));
        assertEquals("服务页", sent.get("des"));
        assertEquals("330100", sent.get("city"));
    }

    @Test
    public void webScreenDialsTheAppPhoneAndOpensOtherLinksInANewScreen() {
        // The dial button uses the app phone from the cached app info, so the test waits until
        // that info is stored.
        StandIn.await(() -> AppInfoSPUtil.getAppInfo(context) != null);
        String url = StandIn.server().apiHost() + "h5/construction.html";
        ServiceWebViewActivity web = Robolectric.buildActivity(ServiceWebViewActivity.class,
                new Intent(context, ServiceWebViewActivity.class).putExtra("url", url)).setup().get();
        WebView page = (WebView) web.findViewById(R.id.myWebView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        web.findViewById(R.id.head_right_img1).performClick();
        assertEquals(Intent.ACTION_DIAL + " tel:" + AppInfoSPUtil.getAppInfo(context).getApp_tel(), nextStarted(web));
        // Loading the screen's own URL again starts no new screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        assertNull(shadowOf(web).getNextStartedActivity());
        String other = StandIn.server().apiHost() + "h5/agreement.html";
        // A different page on the API host opens a new ServiceWebViewActivity that carries the
        // link in its url extra.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other);
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(ServiceWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other, next.getStringExtra("url"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/page");
        assertEquals(Intent.ACTION_VIEW + " https://elsewhere.example/page", nextStarted(web));
    }
}
