/*
 * Robolectric tests of the photo viewer against the backend that StandIn.server() starts once for
 * the class. setUp fetches the first page of the gallery list through GalleryBiz and keeps both
 * the query and its rows. open() launches the viewer over those rows with that query, so the
 * viewer can load later pages itself. The tests drive the pager, the favourite button, the strip
 * of users who favourited and the long-press menu. They check the results against local
 * preferences, the backend's own lists and files on external storage.
 */
package android.decorate.gallery.lorlaren.com.pages;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.gallery.OtherCollectionActivity;
import android.decorate.gallery.lorlaren.com.pages.gallery.ShowFragmentActivity;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's photo viewer, opened as the gallery tab opens it. Saving a photo into the gallery
 * needs Robolectric's native graphics: MediaStore decodes the image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewActivityTest {

    private Application app;
    /**
     * The first page's query, passed to the viewer, which is expected to reuse it when it loads
     * the next page.
     */
    private Map<String, String> params;
    /**
     * The first page exactly as the backend returns it, ad rows included; the positions passed to
     * open() index into this list.
     */
    private List<Photo> rows;

    @BeforeClass
    public static void startBackend() {
        StandIn.server();
    }

    @Before
    public void setUp() {
        StandIn.newProcess();
        app = RuntimeEnvironment.getApplication();
        params = StandIn.params("action", "get_photo_list", "page", "1", "page_size", "24");
        rows = page(params);
    }

    private List<Photo> page(Map<String, String> params) {
        StandIn.Result<BaseResponse<BaseListResponseData<Photo>>> result = new StandIn.Result<>();
        new GalleryBiz(app).getGalleryLibraryPhotos(params, result);
        return result.await().value.getData().getList();
    }

    /** Opens the viewer over the first page as GalleryFragment does, past its first-visit tip. */
    private ImageViewActivity open(int position) {
        // A bare Activity is enough to call launch(); Robolectric records the intent it starts
        // instead of opening a screen.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        ImageViewActivity.launch(gallery, rows, position, "picture", params);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        // Clears what the viewer started while setting up, so later getNextStartedActivity calls
        // return only what the test's own taps start.
        shadowOf(viewer).clearNextStartedActivities();
        return viewer;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The ids of the users the backend lists as having favourited the photo. */
    private List<String> likers(String photoId) {
        StandIn.Result<BaseResponse<BaseListResponseData<LikeUserList>>> result = new StandIn.Result<>();
        new GalleryBiz(app).getPhotoUserList(StandIn.params("action", "get_photo_user_list", "page", "1",
                "page_size", "24", "photo_id", photoId), result);
        List<String> ids = new ArrayList<>();
        // Reads the backend's own list, so assertions compare the viewer with the server and not
        // with local state.
        for (LikeUserList user : result.await().value.getData().getList()) {
            ids.add(user.getUser_base_id());
        }
        return ids;
    }

    @Test
    public void swipingFollowsThePhotosWithoutTheAds() {
        assertEquals("1", rows.get(4).getIs_ad());
        // ads counts every ad row on the page; the pager's count is expected to leave exactly
        // those out.
        int ads = 0;
        for (Photo photo : rows) {
            ads += "1".equals(photo.getIs_ad()) ? 1 : 0;
        }
        ImageViewActivity viewer = open(5);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_turn_show_view_pager);
        assertEquals(rows.size() - ads, pager.getAdapter().getCount());
        // With the ad at row 4 removed, rows 0 to 3 keep their index and every later row moves
        // down one, so row 5 shows as pager page 4.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(rows.get(5).getPhoto_des(), text(viewer, R.id.img_title));

        // Page 3 is row 3, before the ad; going back to page 4 shows row 5 again, so the title
        // follows the index mapping in both directions.
        pager.setCurrentItem(3);
        assertEquals(rows.get(3).getPhoto_des(), text(viewer, R.id.img_title));
        pager.setCurrentItem(4);
        assertEquals(rows.get(5).getPhoto_des(), text(viewer, R.id.img_title));
    }

    /** A swipe that moves the pager nowhere: past the first or the last photo. */
    private static void swipePastTheEnd(ViewPager pager, float dx) {
        // A positive dx drags towards the previous photo and a negative one towards the next; past
        // either end there is no page to move to.
        pager.beginFakeDrag();
        pager.fakeDragBy(dx);
        pager.endFakeDrag();
        // Runs the main-looper work the drag posted, so the viewer's reaction has already happened
        // when the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingPastTheFirstPhotoClosesAndPastTheLastLoadsTheNextPage() {
        ImageViewActivity viewer = open(0);
        // Dragging right on the first photo is expected to finish the viewer.
        swipePastTheEnd((ViewPager) viewer.findViewById(R.id.image_turn_show_view_pager), 200);
        assertTrue(viewer.isFinishing());

        viewer = open(rows.size() - 1);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_turn_show_view_pager);
        // Adapter count before the swipe; the next page is expected to be appended after it.
        int count = pager.getAdapter().getCount();
        swipePastTheEnd(pager, -200);
        // The next page loads asynchronously, so the test waits for the adapter to grow before
        // comparing.
        StandIn.await(() -> pager.getAdapter().getCount() > count);
        assertFalse(viewer.isFinishing());
        // Fetching page 2 directly gives the number of photos the viewer should have appended:
        // count + next.size().
        List<Photo> next = page(StandIn.params("action", "get_photo_list", "page", "2", "page_size", "24"));
        assertEquals(count + next.size(), pager.getAdapter().getCount());
    }

    @Test
    public void favouriteFollowsTheServerAndNeedsALogin() {
        // Row 1 lies before the ad at row 4, so its row index and pager page agree.
        String photoId = rows.get(1).getPhoto_id();
        ImageViewActivity viewer = open(1);
        View love = viewer.findViewById(R.id.img_love);
        love.performClick();
        // Without a login the tap only opens LoginActivity and leaves the photo unmarked in the
        // local preferences.
        assertEquals(LoginActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PhotoLoveSPUtil.isPhotoLoved(app, photoId));

        // After StandIn.register the same tap is expected to favourite the photo on the server
        // under this user.
        LoginResult login = StandIn.register(app, "13700000002", "看图的人");
        love.performClick();
        StandIn.await(() -> PhotoLoveSPUtil.isPhotoLoved(app, photoId));
        // The backend must list the logged-in user, and the counter under the photo must then show
        // the backend's total.
        assertTrue(likers(photoId).contains(login.getUser_base_id()));
        String likes = String.valueOf(likers(photoId).size());
        StandIn.await(() -> text(viewer, R.id.collection_user_text).equals(likes));
        assertEquals(likes, text(viewer, R.id.collection_user_text));

        // Waits for the button to be enabled again before the second tap, which removes the
        // favourite.
        StandIn.await(love::isEnabled);
        love.performClick();
        StandIn.await(() -> !PhotoLoveSPUtil.isPhotoLoved(app, photoId));
        assertFalse(likers(photoId).contains(login.getUser_base_id()));
    }

    @Test
    public void favouriteAnswerMarksTheTappedPhotoAfterASwipe() {
        StandIn.register(app, "13700000006", "翻得快的人");
        ImageViewActivity viewer = open(1);
        // Taps row 1 and swipes to page 2, which is row 2, before the server has answered.
        viewer.findViewById(R.id.img_love).performClick();
        ((ViewPager) viewer.findViewById(R.id.image_turn_show_view_pager)).setCurrentItem(2);
        StandIn.await(() -> PhotoLoveSPUtil.isPhotoLoved(app, rows.get(1).getPhoto_id()));
        assertTrue(PhotoLoveSPUtil.isPhotoLoved(app, rows.get(1).getPhoto_id()));
        // The answer must mark the photo that was tapped, not the one on screen when the answer
        // came back.
        assertFalse(PhotoLoveSPUtil.isPhotoLoved(app, rows.get(2).getPhoto_id()));
    }

    @Test
    public void expiredLoginOnRemovingAFavouriteOpensTheLogin() {
        StandIn.register(app, "13700000005", "过期的人");
        LoginResult stale = LoginUtil.getLoginResult(app);
        // Stores a token the backend is expected to reject.
        stale.setAuth_token("expired");
        LoginUtil.saveLoginResult(app, stale);
        // Marking row 0 as loved locally makes the tap a removal.
        PhotoLoveSPUtil.putOnePhoto(app, rows.get(0).getPhoto_id());

        ImageViewActivity viewer = open(0);
        viewer.findViewById(R.id.img_love).performClick();
        // The login screen can open only after the server answers, hence the wait.
        StandIn.await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        // The rejected token must also log the user out locally.
        assertFalse(LoginUtil.isUserLogin(app));
    }

    @Test
    public void likeUserStripAndMoreOpenTheUsersWhoFavourited() {
        String photoId = rows.get(2).getPhoto_id();
        String last = null;
        // Nine users, phone numbers 13700000010 to 13700000018, each favourite row 2; last keeps
        // the id of the final one.
        for (int i = 10; i <= 18; i++) {
            last = StandIn.register(app, "137000000" + i, "收藏者" + i).getUser_base_id();
            StandIn.Result<BaseResponse> added = new StandIn.Result<>();
            new MineBiz(app).addFavouritePhoto(photoId, added);
            // Each add must answer with code "1000" before the next user registers.
            assertEquals("1000", added.await().value.getCode());
        }
        // Read from the backend rather than assumed to be nine, as the server runs for the whole
        // class.
        int count = likers(photoId).size();

        ImageViewActivity viewer = open(2);
        View more = viewer.findViewById(R.id.iv_more);
        // The wait ends once the more arrow is visible, which the test expects when there are more
        // favouriting users than the strip shows.
        StandIn.await(() -> more.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(count), text(viewer, R.id.collection_user_text));
        // The strip holds 8 users even though at least nine favourited the photo.
        assertEquals(8, ((AdapterView) viewer.findViewById(R.id.HListview)).getAdapter().getCount());

        more.performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ShowFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(photoId, intent.getStringExtra("picID"));
        ShowFragmentActivity list = Robolectric.buildActivity(ShowFragmentActivity.class, intent).setup().get();
        // Advances the main looper's clock by 600 ms, so work the list screen posted with a delay
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView users = (RecyclerView) list.findViewById(R.id.recycler_view_user_list);
        StandIn.await(() -> users.getAdapter().getItemCount() == count);
        // The first row is expected to be the most recent favouriter, the user registered last
        // with 13700000018.
        users.getChildAt(0).performClick();
        Intent other = shadowOf(list).getNextStartedActivity();
        assertEquals(OtherCollectionActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(last, other.getStringExtra("useid"));
    }

    @Test
    public void longPressSaveWritesThePhotoIntoPicturesAndSaysSo() throws Exception {
        StandIn.register(app, "13700000020", "存图的人");
        // Both storage permissions are granted up front, so no permission request stops the save.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ImageViewActivity viewer = open(0);
        // a finger held on the photo
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; idling one second, longer than the long-press timeout, turns
        // the held touch into a long press.
        viewer.findViewById(R.id.image_turn_show_gestureImageView)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        // Picks the menu entry by its text, not by its position.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (app.getString(R.string.save_image).equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        String saved = app.getString(R.string.save_image_success);
        StandIn.await(() -> saved.equals(StandIn.toast()));
        assertEquals(saved, StandIn.toast());
        String url = rows.get(0).getPhoto_img_l();
        // Expected path: Pictures, then APP_NAME, then the last path segment of the photo's url.
        File file = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RunTimeConstant.APP_NAME), Uri.parse(url).getLastPathSegment());
        try (InputStream served = new URL(url).openStream()) {
            // The saved file must match, byte for byte, what the server serves for that url.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }
}
