/*
 * Robolectric tests of the favourites flow across MainActivity's first two tabs. A registered user
 * favourites a gallery photo, the second tab then lists it under that user, and tapping the user
 * opens OtherCollectionActivity and, from there, ImageViewActivity. The backend is started once
 * per class, and before each test the is_agree flag is committed to the versioncode preferences
 * ahead of building any activity. The data, row and text helpers read the BaseQuickAdapter's list
 * and the laid-out row views, with row skipping the single header. The second test checks that a
 * load-more answered after the activity is destroyed shows no new toast.
 */
package android.decorate.gallery.lorlaren.com.pages.gallery;

import android.app.Application;
import android.content.Intent;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.ImageViewActivity;
import android.decorate.gallery.lorlaren.com.pages.MainActivity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.util.ImageViewSPUtil;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "动态" tab (photos users favourited lately) and another user's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    private Application app;

    @BeforeClass
    public static void startBackend() {
        StandIn.server();
    }

    @Before
    public void setUp() {
        StandIn.newProcess();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("versioncode", 0).edit().putBoolean("is_agree", true).commit();
    }

    private static List<?> data(RecyclerView list) {
        return ((BaseQuickAdapter) list.getAdapter()).getData();
    }

    /** The n-th data row's view (the lists have one header row). */
    private static View row(RecyclerView list, int n) {
        // Example: n = 0 asks for adapter position 1. findViewHolderForAdapterPosition gives null
        // for a row that is not laid out, and reading itemView then throws NullPointerException.
        return list.findViewHolderForAdapterPosition(n + 1).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritedPhotoLeadsFromTheDynamicTabToTheUsersPhotos() {
        LoginResult login = StandIn.register(app, "13700000004", "动态里的人");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 0 is the gallery tab and index 1 is the 动态 tab, the order both tests rely on.
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        RecyclerView grid = (RecyclerView) tabs.get(0).getView().findViewById(R.id.gridview_library_photo);
        // Advancing the main looper by 600 ms runs work that was posted with a delay during setup,
        // before the grid is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        StandIn.await(() -> data(grid).size() > 0);

        // favourite the first grid photo with its heart
        Photo photo = (Photo) data(grid).get(0);
        // The count is read before the tap, so if it showed 7, the row must show 8 once the
        // favourite is stored.
        int favourites = Integer.parseInt(text(row(grid, 0), R.id.tv_collection_count));
        row(grid, 0).findViewById(R.id.ll_container).performClick();
        StandIn.await(() -> PhotoLoveSPUtil.isPhotoLoved(app, photo.getPhoto_id()));
        assertEquals(String.valueOf(favourites + 1), text(row(grid, 0), R.id.tv_collection_count));

        // 动态, tapped again to refresh, shows it first with its user
        main.findViewById(R.id.main_case).performClick();
        main.findViewById(R.id.main_case).performClick();
        RecyclerView dynamic = (RecyclerView) tabs.get(1).getView().findViewById(R.id.gridview_library_photo);
        // Both conditions are needed, since waiting only for a non-empty list could end on rows
        // that were loaded before the refresh.
        StandIn.await(() -> data(dynamic).size() > 0 && photo.getPhoto_id().equals(((Photo) data(dynamic).get(0)).getPhoto_id()));
        assertEquals("动态里的人", text(row(dynamic, 0), R.id.user_name));
        row(dynamic, 0).findViewById(R.id.user_photo).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherCollectionActivity.class.getName(), intent.getComponent().getClassName());
        // The user id travels under the extra key "useid", spelled as here, and must equal the
        // registered user's id.
        assertEquals(login.getUser_base_id(), intent.getStringExtra("useid"));

        // that user's photos, and the viewer over them
        OtherCollectionActivity other = Robolectric.buildActivity(OtherCollectionActivity.class, intent).setup().get();
        assertEquals("动态里的人", ((TextView) other.findViewById(R.id.designer_name)).getText().toString());
        RecyclerView photos = (RecyclerView) other.findViewById(R.id.gridview_library_photo);
        StandIn.await(() -> data(photos).size() > 0);
        // There must be exactly one row, since this newly registered user has favourited only that
        // photo.
        assertEquals(1, data(photos).size());
        assertEquals(photo.getPhoto_id(), ((Photo) data(photos).get(0)).getPhoto_id());
        row(photos, 0).findViewById(R.id.gallery_photo).performClick();
        assertEquals(ImageViewActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        // The viewer's photo list is handed over through ImageViewSPUtil, so its stored first
        // entry is checked.
        assertEquals(photo.getPhoto_id(), ImageViewSPUtil.getImageData(app).get(0).getPhoto_id());
    }

    @Test
    public void theLastPageAnsweredAfterTheTabHasGoneShowsNoError() {
        StandIn.register(app, "13700000021", "晚到的人");
        StandIn.Result<BaseResponse> favourite = new StandIn.Result<>();
        // Favouriting photo "3" first, and waiting for the answer, gives the 动态 tab rows to page
        // through.
        new MineBiz(app).addFavouritePhoto("3", favourite);
        favourite.await();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_case).performClick();
        CollectionFragment dynamic = (CollectionFragment) controller.get().getSupportFragmentManager().getFragments().get(1);
        RecyclerView grid = (RecyclerView) dynamic.getView().findViewById(R.id.gridview_library_photo);
        StandIn.await(() -> data(grid).size() > 0);

        // The toast shown now is kept, possibly null, which Objects.equals compares without
        // failing.
        String shown = StandIn.toast();
        dynamic.onLoadMoreRequested();
        // The activity is paused, stopped and destroyed while the load-more answer is still
        // awaited.
        controller.pause().stop().destroy();
        StandIn.await(() -> !Objects.equals(shown, StandIn.toast()));
        // This passes only if the toast is still the one kept above, so any error toast from the
        // late answer fails the test.
        assertEquals(shown, StandIn.toast());
    }
}
