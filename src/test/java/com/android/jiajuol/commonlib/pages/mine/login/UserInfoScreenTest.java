/*
 * Checks the profile screen under Robolectric. It covers what a new user's profile shows, edits
 * sent through input and choice dialogs, the rows when the profile fetch failed, the area picked
 * in the city list, and an avatar picked from the album and cropped. Each test registers its own
 * user, opens UserInfoActivity and waits with awaitText for the nickname before it touches any
 * row. Results are then compared in LoginUtil's stored user and in the server's copy from
 * serverUserInfo.
 */
package com.android.jiajuol.commonlib.pages.mine.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.StandIn.Result;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.biz.newBiz.LoginBiz;
import com.android.jiajuol.commonlib.pages.freeapply.LocationforApplyDesignActivity;
import com.android.jiajuol.commonlib.pages.mine.avatorselect.ClipImageActivity;
import com.android.jiajuol.commonlib.util.LoginUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen: what it shows and the edits it sends, the area from the city picker and
 * the avatar through the crop screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoScreenTest {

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

    /**
     * Waiting for the nickname means the rows are used only after the profile fetched at start has
     * been shown.
     */
    private UserInfoActivity open(String nickname) {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(context, UserInfoActivity.class)).setup().get();
        awaitText(info, R.id.text_nickname, nickname);
        return info;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitText(Activity activity, int id, String text) {
        StandIn.await(() -> text.equals(text(activity, id)));
        // The assertion after the poll fails with both texts if the wait ran out.
        assertEquals(text, text(activity, id));
    }

    private UserInfo serverUserInfo() {
        Result<BaseResponse<UserInfo>> info = new Result<>();
        LoginBiz.getInstance(context).getUserInfo(info);
        // The code is asserted before the data is returned, so a failed request fails here.
        assertEquals("1000", info.await().value.getCode());
        return info.value.getData();
    }

    /** Types into the input dialog the row opened and confirms. */
    private static void answerInputDialog(String text) {
        // The latest dialog is the one opened by the row just clicked; each answer is given before
        // the next row is clicked, so two rows in a row work.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_dialog_message)).setText(text);
        dialog.findViewById(R.id.dialog_left_btn).performClick();
    }

    @Test
    public void profileShowsTheUserAndSendsNicknameLoginNameAndSex() {
        StandIn.register(context, "13500000020", "老王");
        UserInfoActivity info = open("老王");
        assertEquals("13500000020", text(info, R.id.text_phone));
        // A newly registered user shows the full phone and the default sex label.
        assertEquals("保密", text(info, R.id.tv_user_sex));

        info.findViewById(R.id.rl_nickname).performClick();
        answerInputDialog("王大锤");
        info.findViewById(R.id.rl_username).performClick();
        answerInputDialog("wangdc");
        awaitText(info, R.id.text_username, "wangdc");
        info.findViewById(R.id.rl_sex).performClick();
        // Item 2 of the sex list shows "女" on screen, and "2" is expected in both the stored user
        // and on the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("女", text(info, R.id.tv_user_sex));

        // The local copy changes only after the server has answered, so the test waits until both
        // edits are stored.
        StandIn.await(() -> {
            UserInfo stored = LoginUtil.getUserInfo(context);
            return "2".equals(stored.getSex()) && "王大锤".equals(stored.getNickname());
        });
        UserInfo server = serverUserInfo();
        assertEquals("王大锤", server.getNickname());
        assertEquals("wangdc", server.getLoginname());
        assertEquals("2", server.getSex());
        assertEquals("王大锤", LoginUtil.getUserInfo(context).getNickname());
    }

    @Test
    public void bindingRowsWorkWhenTheProfileCouldNotBeFetched() {
        StandIn.register(context, "13500000023", "老李");
        // The profile fetch fails with the no-network toast, yet the QQ row still answers with the
        // login_failed string instead of needing the fetched data.
        StandIn.unreachable(() -> {
            UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                    new Intent(context, UserInfoActivity.class)).setup().get();
            StandIn.await(() -> StandIn.NO_NETWORK.equals(StandIn.toast()));
            info.findViewById(R.id.rl_qq).performClick();
            assertEquals(context.getString(R.string.login_failed), StandIn.toast());
        });
    }

    @Test
    public void areaPickedInTheCityListReachesTheServer() {
        StandIn.register(context, "13500000021", "老李");
        // The controller is kept so the profile's lifecycle can be driven while the picker runs.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(context, UserInfoActivity.class)).setup();
        UserInfoActivity info = controller.get();
        awaitText(info, R.id.text_nickname, "老李");
        info.findViewById(R.id.rl_location).performClick();
        Intent toPicker = shadowOf(info).getNextStartedActivity();
        assertEquals(LocationforApplyDesignActivity.class.getName(), toPicker.getComponent().getClassName());

        // The picker is started without a result request, so the profile is stopped and restarted
        // as it would be behind the picker, and the picked area is read on resume.
        controller.pause().stop();
        // Picking index 2 then 1 is expected to show "江苏 苏州" and to send the province and city ids
        // checked below.
        StandIn.pickCity(Robolectric.buildActivity(LocationforApplyDesignActivity.class, toPicker).setup().get(), 2, 1);
        controller.restart().resume();
        awaitText(info, R.id.tv_user_location, "江苏 苏州");

        UserInfo server = serverUserInfo();
        assertEquals("320000", server.getProvince_id());
        assertEquals("320500", server.getCity_id());
    }

    @Test
    public void croppedAvatarIsUploadedAndBecomesTheUsersImage() throws Exception {
        StandIn.register(context, "13500000022", "老张");
        UserInfoActivity info = open("老张");
        String before = LoginUtil.getUserInfo(context).getImgfile();

        info.findViewById(R.id.rl_logo).performClick();
        // Item 1 of the avatar dialog leads to the album only after the storage permissions are
        // granted, so the grant for request code 0x26 is delivered by hand.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        info.onRequestPermissionsResult(0x26, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        IntentForResult toAlbum = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toAlbum.intent.getAction());

        // An image is downloaded from the server into the cache folder, so the album result points
        // to a real file URI.
        File picked = new File(context.getCacheDir(), "picked.png");
        try (InputStream in = new URL(StandIn.server().apiHost() + "img/album_photo.png").openStream()) {
            Files.copy(in, picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The album result makes the profile start the crop screen for a result.
        shadowOf(info).receiveResult(toAlbum.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult toClip = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), toClip.intent.getComponent().getClassName());

        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, toClip.intent).setup().get();
        clip.findViewById(R.id.tv_clip_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // The crop screen's result intent is handed back to the profile unchanged.
        shadowOf(info).receiveResult(toClip.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        // The upload is asynchronous, so the test waits until the stored image path contains
        // "avatar_", and then expects a path that differs from the old one and matches the
        // server's.
        StandIn.await(() -> LoginUtil.getUserInfo(context).getImgfile().contains("avatar_"));
        String after = LoginUtil.getUserInfo(context).getImgfile();
        assertNotEquals(before, after);
        assertEquals(after, serverUserInfo().getImgfile());
    }
}
