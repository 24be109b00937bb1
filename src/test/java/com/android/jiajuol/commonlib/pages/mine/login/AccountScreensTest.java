/*
 * Takes a user through the account screens under Robolectric: registration, password and code
 * login, logout, password recovery and change, phone change, wrong codes, and a session the server
 * has dropped. Each activity is started directly with the intent the earlier screen queued, and
 * results are handed back with receiveResult, so every multi-screen flow is chained by hand in the
 * order a user would follow. Text codes are read back from the server with awaitCode. Outcomes are
 * checked both in the login that LoginUtil stores and by asking the server through LoginBiz or a
 * raw HTTP call. Each test uses phone numbers that no other test in the class uses.
 */
package com.android.jiajuol.commonlib.pages.mine.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.StandIn.Result;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.biz.newBiz.LoginBiz;
import com.android.jiajuol.commonlib.util.LoginUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static com.android.jiajuol.commonlib.StandIn.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens as a user goes through them: register, log in by password and by code,
 * log out, recover and change the password, change the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The Robolectric application, fetched again in setUp for every test.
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

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and the related callbacks, so the returned activity
        // already has its views and any load started in onCreate is under way.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets the text directly, without focus or key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void awaitFinish(Activity activity) {
        // The assertion's message is the last toast, so a flow that stopped short reports the
        // app's own error text.
        StandIn.await(() -> activity.isFinishing());
        assertTrue(StandIn.toast(), activity.isFinishing());
    }

    private static void awaitText(Activity activity, int id, String text) {
        // The view is looked up again on every poll and compared as a string; the assertion
        // afterwards fails with both texts if the wait ran out.
        StandIn.await(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
        assertEquals(text, ((TextView) activity.findViewById(id)).getText().toString());
    }

    private static String awaitCode(String phone, String type) {
        // Polls the server's stored code for this phone and code type; the type must be the one
        // the screen sends: 1 for register, 2 for recovery, 3 for code login, 5 for a phone
        // change, as the tests below use them.
        StandIn.await(() -> StandIn.server().telCode(phone, type) != null);
        return StandIn.server().telCode(phone, type);
    }

    /** The server's answer to a password login, as LoginBiz gets it. */
    private String passwordLogin(String name, String password) {
        Result<BaseResponse<LoginResult>> result = new Result<>();
        // Returns only the response code. The reset test uses it to compare the new and old
        // password: it expects 1000 for the new one and 1001 for the old one.
        LoginBiz.getInstance(context).doNormalLogin(params("action", "user_login", "loginname", name, "passwd", password), result);
        return result.await().value.getCode();
    }

    private UserInfo serverUserInfo() {
        Result<BaseResponse<UserInfo>> info = new Result<>();
        LoginBiz.getInstance(context).getUserInfo(info);
        // The code is asserted before the data is returned, so a failed request shows up here
        // rather than as a null later.
        assertEquals("1000", info.await().value.getCode());
        return info.value.getData();
    }

    @Test
    public void registerFromTheLoginScreenReturnsTheCredentialsAndSignsIn() {
        LoginActivity login = start(LoginActivity.class, new Intent(context, LoginActivity.class));
        // The right header text on the login screen starts registration for a result.
        click(login, R.id.head_right_text);
        IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), toRegister.intent.getComponent().getClassName());

        RegisterActivity register = start(RegisterActivity.class, toRegister.intent);
        type(register, R.id.text_phone1, "13500000001");
        click(register, R.id.btn_regain_code);
        String code = awaitCode("13500000001", "1");
        type(register, R.id.text_new_pwd, "secret1");
        type(register, R.id.text_code, code);
        type(register, R.id.text_nickname, "小张");
        click(register, R.id.btn_register);
        // Finishing is the sign that the server accepted the code and the registration.
        awaitFinish(register);

        // Registration returns the phone and password to the caller as extras and already stores
        // the new user locally.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        Intent credentials = shadowOf(register).getResultIntent();
        assertEquals("13500000001", credentials.getStringExtra("username"));
        assertEquals("secret1", credentials.getStringExtra("password"));
        assertEquals("小张", LoginUtil.getUserInfo(context).getNickname());

        // Handing the credentials back makes the login screen sign in with them and finish.
        shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, credentials);
        awaitFinish(login);
        assertEquals("13500000001", LoginUtil.getUserInfo(context).getPhone());
    }

    @Test
    public void passwordLoginStoresTheUserAndItsChannel() {
        LoginResult registered = StandIn.register(context, "13500000002", "小陈");
        // Clears only the local login, so the account still exists on the server while the screen
        // starts logged out.
        LoginUtil.deleteAll(context);

        LoginActivity login = start(LoginActivity.class, new Intent(context, LoginActivity.class));
        // The screen opens in code mode, as the code login test asserts; this link switches to the
        // password form.
        click(login, R.id.tv_login_by_pwd);
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login_by_pwd).getVisibility());
        type(login, R.id.text_phone, "13500000002");
        type(login, R.id.text_password, "secret1");
        click(login, R.id.tv_login);
        awaitFinish(login);

        assertEquals(registered.getUser_base_id(), LoginUtil.getUserInfo(context).getId());
        // The stored channel tells the login kinds apart: "telpass" here, "telcode" after a code
        // login.
        assertEquals("telpass", LoginUtil.getChannel(context));
    }

    @Test
    public void codeLoginWithTheTextedCode() {
        LoginActivity login = start(LoginActivity.class, new Intent(context, LoginActivity.class));
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login_by_code).getVisibility());
        type(login, R.id.text_phone1, "13500000003");
        click(login, R.id.btn_regain_code);
        // Asking for a code shows the countdown at once, before the code has been read back.
        assertEquals(View.VISIBLE, login.findViewById(R.id.text_count_down).getVisibility());
        type(login, R.id.text_code, awaitCode("13500000003", "3"));
        click(login, R.id.tv_login);
        awaitFinish(login);

        assertEquals("13500000003", LoginUtil.getUserInfo(context).getPhone());
        assertEquals("telcode", LoginUtil.getChannel(context));
    }

    @Test
    public void logoutClearsTheLoginAndEndsTheServerSession() {
        LoginResult session = StandIn.register(context, "13500000004", "小刘");
        UserInfoActivity info = start(UserInfoActivity.class, new Intent(context, UserInfoActivity.class));
        awaitText(info, R.id.text_nickname, "小刘");
        click(info, R.id.btn_logout);
        // The latest dialog is the logout confirmation; its left button confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_left_btn).performClick();
        awaitFinish(info);
        assertFalse(LoginUtil.isUserLogin(context));

        // The token is checked on the server directly, because the app has already dropped it;
        // logout reaches the server asynchronously, so the test polls until the answer is no
        // longer 1000 and then expects 1002.
        String token = session.getAuth_token();
        StandIn.await(() -> !"1000".equals(userInfoCode(token)));
        assertEquals("1002", userInfoCode(token));
    }

    /** What the server answers to get_user_info with this token, asked without the app. */
    private static String userInfoCode(String token) {
        try {
            // setDoOutput makes this a POST with a form-encoded body; the "\A" delimiter reads the
            // whole response as one token, and any failure is rethrown unchecked so that await
            // lambdas can call this method.
            HttpURLConnection http = (HttpURLConnection) new URL(StandIn.server().apiHost() + "api").openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(("action=get_user_info&auth_token=" + token).getBytes(StandardCharsets.UTF_8));
            String body = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            return new JSONObject(body).getString("code");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void forgottenPasswordIsResetThroughBothSteps() {
        StandIn.register(context, "13500000005", "小赵");
        LoginUtil.deleteAll(context);
        LoginActivity login = start(LoginActivity.class, new Intent(context, LoginActivity.class));
        click(login, R.id.tv_forget_pwd);
        IntentForResult toFind = shadowOf(login).getNextStartedActivityForResult();
        // The request code shows that the login screen started recovery for a result.
        assertEquals(FindPwdActivity.REQUEST_RESETPWD_CODE, toFind.requestCode);

        FindPwdActivity find = start(FindPwdActivity.class, toFind.intent);
        type(find, R.id.text_phone1, "13500000005");
        click(find, R.id.btn_regain_code);
        type(find, R.id.text_code, awaitCode("13500000005", "2"));
        // The next button finishes step one immediately; step two carries
        // FLAG_ACTIVITY_FORWARD_RESULT, so its result goes back to the login screen and not to the
        // finished step one.
        click(find, R.id.btn_next);
        assertTrue(find.isFinishing());
        Intent toStep2 = shadowOf(find).getNextStartedActivity();
        assertTrue((toStep2.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        FindPwd1Activity step2 = start(FindPwd1Activity.class, toStep2);
        type(step2, R.id.text_new_pwd, "newpass1");
        type(step2, R.id.text_new_pwd_again, "newpass1");
        // without a network the loading dialog goes away with the error, and the user can retry
        StandIn.unreachable(() -> {
            click(step2, R.id.btn_reset_pwd);
            StandIn.await(() -> StandIn.NO_NETWORK.equals(StandIn.toast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
        // The same click, once the server can be reached, is expected to succeed, which shows that
        // the failed attempt left the screen usable.
        click(step2, R.id.btn_reset_pwd);
        awaitFinish(step2);

        assertEquals(Activity.RESULT_OK, shadowOf(step2).getResultCode());
        assertEquals("13500000005", shadowOf(step2).getResultIntent().getStringExtra("username"));
        // After the reset the new password is accepted, and the old one gets 1001.
        assertEquals("1000", passwordLogin("13500000005", "newpass1"));
        assertEquals("1001", passwordLogin("13500000005", "secret1"));
    }

    @Test
    public void passwordChangeAsksForTheOldOneAndReachesTheServer() {
        StandIn.register(context, "13500000006", "小孙");
        UpdatePwdActivity update = start(UpdatePwdActivity.class, new Intent(context, UpdatePwdActivity.class));
        // Opened without extras, the screen asks for the old password.
        assertEquals(View.VISIBLE, update.findViewById(R.id.text_old_pwd).getVisibility());
        type(update, R.id.text_old_pwd, "secret1");
        type(update, R.id.text_new_pwd, "changed1");
        type(update, R.id.text_new_pwd_again, "changed1");
        click(update, R.id.btn_reset_pwd);
        awaitFinish(update);

        assertEquals("1000", passwordLogin("13500000006", "changed1"));
    }

    @Test
    public void phoneChangeReturnsTheNewNumberToTheProfile() {
        StandIn.register(context, "13500000007", "小周");
        UserInfoActivity info = start(UserInfoActivity.class, new Intent(context, UserInfoActivity.class));
        awaitText(info, R.id.text_nickname, "小周");
        // The phone row starts the reset screen for a result with this request code.
        click(info, R.id.rl_phone);
        IntentForResult toReset = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ResetPhoneActivity.RESETPHONE_REQUEST, toReset.requestCode);

        ResetPhoneActivity reset = start(ResetPhoneActivity.class, toReset.intent);
        type(reset, R.id.et_new_phone_num, "13500000008");
        click(reset, R.id.btn_regain_code);
        type(reset, R.id.et_telcode, awaitCode("13500000008", "5"));
        click(reset, R.id.btn_reset_phone);
        awaitFinish(reset);

        // The profile shows the new number with its middle digits masked: 13500000008 keeps "135"
        // and "0008" around "****". The stored user and the server keep the full number.
        shadowOf(info).receiveResult(toReset.intent, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        assertEquals("135****0008", ((TextView) info.findViewById(R.id.text_phone)).getText().toString());
        assertEquals("13500000008", LoginUtil.getUserInfo(context).getPhone());
        assertEquals("13500000008", serverUserInfo().getPhone());
    }

    @Test
    public void aWrongTelCodeIsRefusedAndNobodyIsLoggedIn() {
        LoginActivity login = start(LoginActivity.class, new Intent(context, LoginActivity.class));
        type(login, R.id.text_phone1, "13500000009");
        click(login, R.id.btn_regain_code);
        String code = awaitCode("13500000009", "3");
        // Chooses a code that cannot be the real one: 111111 if the server sent 000000, otherwise
        // 000000.
        type(login, R.id.text_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.tv_login);
        StandIn.await(() -> "验证码错误或已过期".equals(StandIn.toast()));
        assertEquals("验证码错误或已过期", StandIn.toast());
        assertFalse(login.isFinishing());
        // The wrong code leaves the screen open and stores no login.
        assertFalse(LoginUtil.isUserLogin(context));

        RegisterActivity register = start(RegisterActivity.class, new Intent(context, RegisterActivity.class));
        type(register, R.id.text_phone1, "13500000010");
        click(register, R.id.btn_regain_code);
        awaitCode("13500000010", "1");
        type(register, R.id.text_new_pwd, "secret1");
        // Here a real code was requested, but a non-matching string is typed.
        type(register, R.id.text_code, "wrong");
        type(register, R.id.text_nickname, "小吴");
        click(register, R.id.btn_register);
        StandIn.await(() -> "验证码错误或已过期".equals(StandIn.toast()));
        assertFalse(register.isFinishing());
        // No login result is stored after a refused registration.
        assertNull(LoginUtil.getLoginResult(context));
    }

    @Test
    public void answer1002SendsTheUserToTheLoginScreen() {
        StandIn.register(context, "13500000011", "小郑");
        // Logs out on the server through LoginBiz only, so the app keeps the old login locally;
        // the profile then loads with a token the server no longer accepts.
        Result<BaseResponse> out = new Result<>();
        LoginBiz.getInstance(context).userLogout(out);
        assertEquals("1000", out.await().value.getCode());

        UserInfoActivity info = start(UserInfoActivity.class, new Intent(context, UserInfoActivity.class));
        Intent next = awaitStarted(info);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // That answer sends the user to the login screen and clears the local login.
        assertFalse(LoginUtil.isUserLogin(context));
    }

    private static Intent awaitStarted(Activity activity) {
        // A one-element array lets the lambda store what it found. Every poll pops a queued
        // intent, so the first start found is the one returned.
        Intent[] started = {null};
        StandIn.await(() -> {
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }
}
