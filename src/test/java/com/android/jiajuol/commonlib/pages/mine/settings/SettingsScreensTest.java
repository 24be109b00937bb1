/*
 * Drives the settings screen, its about page and the suggestion form through Robolectric, and
 * checks the files, toasts, started intents and feedback records that result. StandIn.server()
 * runs once for the class and StandIn.newProcess() runs before each test. Each test then takes the
 * application as its context. Activities are built with setup(), so their views exist before any
 * click. Work that completes later, such as submitting the form, is read only after StandIn.await
 * has seen its condition hold.
 */
package com.android.jiajuol.commonlib.pages.mine.settings;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings (clear cache, about us) and the feedback form.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Robolectric application, taken again in setUp for each test; used for the cache directory,
     * intents and string lookups.
     */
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

    @Test
    public void clearCacheEmptiesTheCacheAndAboutUsShowsTheAppPage() throws Exception {
        // The file sits in a subdirectory of the cache, so the later check shows that clearing
        // removes nested content too; mkdirs and createNewFile must both return true or the test
        // stops here.
        File cached = new File(context.getCacheDir(), "images/photo.png");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.rl_clear_cache).performClick();
        assertFalse(cached.exists());
        assertEquals(context.getString(R.string.clear_cache_finished), StandIn.toast());

        settings.findViewById(R.id.rl_about_us).performClick();
        // The about button only starts an intent, and that same intent builds AboutUsActivity, so
        // the route a user takes is the one tested.
        Intent toAbout = shadowOf(settings).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, toAbout).setup().get();
        WebView page = (WebView) about.findViewById(R.id.webview_about_us);
        assertEquals("file:///android_asset/aboutus.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void feedbackReachesTheServer() {
        SuggestionActivity form = Robolectric.buildActivity(SuggestionActivity.class,
                new Intent(context, SuggestionActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.et_suggestion)).setText("希望增加阳台的图片");
        ((EditText) form.findViewById(R.id.et_email)).setText("user@example.com");
        form.findViewById(R.id.btn_submit_suggestion).performClick();
        // Submission does not finish the form at once, so the test polls isFinishing before
        // asserting it.
        StandIn.await(form::isFinishing);
        assertTrue(form.isFinishing());

        // The server is started once for the class, so records from other tests may already be
        // present; the last entry is the one this submission added.
        List<Map<String, String>> feedback = StandIn.server().records("feedback");
        Map<String, String> last = feedback.get(feedback.size() - 1);
        assertEquals("希望增加阳台的图片", last.get("message"));
        assertEquals("user@example.com", last.get("contact"));
    }

    @Test
    public void feedbackRefusesABadEmailOrNoTextAndCapsLongText() {
        SuggestionActivity form = Robolectric.buildActivity(SuggestionActivity.class,
                new Intent(context, SuggestionActivity.class)).setup().get();
        EditText text = (EditText) form.findViewById(R.id.et_suggestion);
        EditText email = (EditText) form.findViewById(R.id.et_email);
        // Count taken before the two refused submissions, so the equality check below shows that
        // neither one reached the server.
        int sent = StandIn.server().records("feedback").size();

        // A non-empty text with this address brings the format message, so the address is judged
        // when text is present.
        email.setText("user@example");
        text.setText("好");
        form.findViewById(R.id.btn_submit_suggestion).performClick();
        assertEquals(context.getString(R.string.email_format_invalid), StandIn.toast());
        email.setText("");
        // Text of only spaces brings the empty-input tip, so blank text counts as no text.
        text.setText("   ");
        form.findViewById(R.id.btn_submit_suggestion).performClick();
        assertEquals(context.getString(R.string.input_suggestion_tip), StandIn.toast());
        assertFalse(form.isFinishing());
        assertEquals(sent, StandIn.server().records("feedback").size());

        // 151 characters, one over the cap: the field keeps 150 and shows the too-long toast, so
        // overlong input is trimmed rather than refused.
        StringBuilder chinese = new StringBuilder();
        for (int i = 0; i < 151; i++) {
            chinese.append('字');
        }
        text.setText(chinese);
        assertEquals(150, text.getText().length());
        assertEquals(context.getString(R.string.suggest_word_number_too_large), StandIn.toast());
    }
}
