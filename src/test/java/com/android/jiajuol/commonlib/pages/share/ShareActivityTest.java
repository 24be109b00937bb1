/*
 * Opens the share screen the way a user reaches it, from a case page and from the photo viewer, by
 * following the intents those screens start. It checks each share button's outcome here: a
 * not-installed or cancelled-sign-in toast, a system chooser for the more button, and an offline
 * message. Each route first loads case 1 and waits for its title, so the page's data is in place
 * before the share button is pressed. ShadowDialog is reset before each click so dialog checks see
 * only what that click opened.
 */
package com.android.jiajuol.commonlib.pages.share;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.pages.ImageViewActivity;
import com.android.jiajuol.commonlib.pages.decorationsubject.DecorationDetailActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share sheet for a case and for a photo. WeChat, QQ and Weibo are not installed here: the
 * served WeChat SDK and the QQ check find no app, and Weibo's stand-in answers as when the user
 * cancels the sign-in it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Robolectric application, taken again before each test; used for strings and for the
     * connectivity service.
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
     * The title fills only after the case loads, so waiting for it means the page has its data
     * before share is pressed.
     */
    private DecorationDetailActivity openCase() {
        Intent intent = new Intent(app, DecorationDetailActivity.class).putExtra("SUBJECT_ID", "1").putExtra("SUBJECT_FROM", "case_list");
        DecorationDetailActivity detail = Robolectric.buildActivity(DecorationDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        StandIn.await(() -> title.length() > 0);
        return detail;
    }

    /**
     * A wrong target fails on this assertion rather than later, with a less clear error.
     */
    private static ShareActivity open(Intent intent) {
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** The share button of a case's page. */
    private ShareActivity caseShare() {
        DecorationDetailActivity detail = openCase();
        ((HeadView) detail.findViewById(R.id.head_view)).getRightOneBtn().performClick();
        // The case's share button is the head view's first right button.
        return open(shadowOf(detail).getNextStartedActivity());
    }

    /** The share button of the photo viewer, opened on the case's first photo. */
    private ShareActivity photoShare() {
        DecorationDetailActivity detail = openCase();
        ListView photos = detail.findViewById(R.id.list_view);
        // row 0 is the house map
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.iv_cover).performClick();
        // The photo click starts ImageViewActivity, which is built from that same intent before
        // its share button is pressed.
        Intent shown = shadowOf(detail).getNextStartedActivity();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, shown).setup().get();
        viewer.findViewById(R.id.share_image).performClick();
        return open(shadowOf(viewer).getNextStartedActivity());
    }

    private static void assertToastAfterClick(ShareActivity activity, int button, String toast) {
        // After the reset, getLatestDialog returns the dialog this click opens. The click must
        // open one, since the last check calls isShowing on it.
        ShadowDialog.reset();
        activity.findViewById(button).performClick();
        StandIn.await(() -> toast.equals(StandIn.toast()));
        assertEquals(toast, StandIn.toast());
        // the loading dialog it showed is gone again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void caseShareAnswersAsWhenTheAppsAreMissingOrTheUserCancels() {
        ShareActivity activity = caseShare();
        String noWechat = app.getString(R.string.wechat_not_installed_tip);
        String noQq = app.getString(R.string.qq_not_installed_tip);
        assertToastAfterClick(activity, R.id.wexinBtn, noWechat);
        assertToastAfterClick(activity, R.id.weChatMomentBtn, noWechat);
        assertToastAfterClick(activity, R.id.qqBtn, noQq);
        assertToastAfterClick(activity, R.id.qqZoneBtn, noQq);
        // Weibo: the cover is fetched for the message, then the sign-in is cancelled
        assertToastAfterClick(activity, R.id.sinaBtn, app.getString(R.string.auth_cancel));
        // The share screen stays open after each of these outcomes.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void photoShareToMoreOffersItsLinkToTheSystemSheet() {
        ShareActivity activity = photoShare();
        activity.findViewById(R.id.more_Btn).performClick();
        // The more button starts a chooser wrapping an ACTION_SEND intent rather than a send
        // intent directly.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the share_content_wechat string, one space, then a link. It ends with
        // /subject/1?pic_id=1&app_identifier= followed by RunTimeConstant.APP_IDENTIFIER, so the
        // link names both the case and the photo.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_content_wechat) + " "));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/subject/1?pic_id=1&app_identifier=" + RunTimeConstant.APP_IDENTIFIER));

        // After the chooser, the other buttons still work on this screen.
        assertToastAfterClick(activity, R.id.wexinBtn, app.getString(R.string.wechat_not_installed_tip));
    }

    @Test
    public void offlineShareSaysSoAndCancelCloses() {
        ShareActivity activity = caseShare();
        // With a null active network the click shows its message at once without waiting, and no
        // loading dialog is created.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowDialog.reset();
        activity.findViewById(R.id.wexinBtn).performClick();
        assertEquals(app.getString(R.string.share_no_net), StandIn.toast());
        assertNull(ShadowDialog.getLatestDialog());

        // Cancel finishes the share screen.
        activity.findViewById(R.id.cancleBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
