/*
 * Tests WXEntryActivity as WeChat's OpenSDK reaches it. answer() packs a BaseResp into a Bundle
 * with the message token, sends it through MMessageActV2 to the app's own package, then builds
 * whichever activity the send started. The test first leaves LoginActivity paused while an auth
 * code arrives. It resumes LoginActivity, checks that LoginActivity finishes with the user logged
 * in, and then sends a share response and reads the toast. Both tests share the backend and the
 * per-test reset used by the other test classes.
 */
package android.decorate.gallery.lorlaren.com.wxapi;

import android.app.Application;
import android.decorate.gallery.lorlaren.com.R;
import android.os.Bundle;

import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat callback: a login code logs the waiting login screen in, a share result is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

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

    /** Sends the response through the SDK's message channel, as WeChat answers, and opens what it starts. */
    private WXEntryActivity answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token marks the bundle as a message response, next to the fields that resp.toBundle
        // wrote.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // Fails the test if the SDK reports that the send did not go through.
        assertTrue(MMessageActV2.send(app, args));
        // The started intent is read from the application's started list, since the send goes out
        // from the application context.
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loginCodeLogsInAndShareResultIsShown() {
        // Paused, as it would be while WeChat is in front. It resumes only after WXEntryActivity
        // has handled the code.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup().pause();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "wx-code-1";
        assertTrue(answer(auth).isFinishing());
        login.resume();
        // LoginActivity finishes once the code has been exchanged with the backend and the login
        // saved, which the next line checks.
        StandIn.await(() -> login.get().isFinishing());
        assertTrue(LoginUtil.isUserLogin(app));

        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.transaction = "3:h5" + System.currentTimeMillis();
        // errCode stays at its default, so the toast must show the errcode_success string.
        assertTrue(answer(share).isFinishing());
        assertEquals(app.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
    }
}
