/*
 * Robolectric tests of MainActivity's gallery tab, checked against the backend's own answers. Each
 * expectation is fetched with GalleryBiz using the parameters the screen should send, reduced to
 * photo_id/ad_id strings and compared with the adapter's data. The backend is started once per
 * class, and each test commits the agreement flag before building MainActivity. openMain waits for
 * the stored filter groups, builds the activity, advances the main looper and waits for a first
 * non-empty grid; awaitReload is the wait used after every action that should change the grid. The
 * tests cover the banner and grid split, the colour dialog and chip filters, filter groups that
 * arrive late, a failed load-more, an ad with a click URL and the photo search.
 */
package android.decorate.gallery.lorlaren.com.pages.gallery;

import android.app.Application;
import android.content.Intent;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.ImageViewActivity;
import android.decorate.gallery.lorlaren.com.pages.MainActivity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.dtos.TypeList;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.pages.decorationsubject.InsertAdWebViewActivity;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshGridView;
import com.android.jiajuol.commonlib.util.ImageViewSPUtil;
import com.android.jiajuol.commonlib.util.TypeSPUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery tab of MainActivity: the photo feed from the backend, its filters and its photo search.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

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

    /**
     * Photo (or ad) ids of the first page the backend answers: its first ten (the banner's) or the
     * rest (the grid's), as the gallery splits them.
     */
    private List<String> backend(boolean banner, String... filter) {
        StandIn.Result<BaseResponse<BaseListResponseData<Photo>>> result = new StandIn.Result<>();
        String[] keys = {"action", "get_photo_list", "page", "1", "page_size", "24"};
        // The fixed paging keys come first and the filter pairs follow; e.g. the filter (color_id,
        // 3) gives eight entries ending in color_id, 3.
        String[] all = new String[keys.length + filter.length];
        System.arraycopy(keys, 0, all, 0, keys.length);
        System.arraycopy(filter, 0, all, keys.length, filter.length);
        new GalleryBiz(app).getGalleryLibraryPhotos(StandIn.params(all), result);
        List<Photo> rows = result.await().value.getData().getList();
        // With 24 rows, the banner gets rows 0 to 9 and the grid gets rows 10 to 23; with 6 rows,
        // the banner gets all 6 and the grid gets none.
        int split = Math.min(10, rows.size());
        return ids(banner ? rows.subList(0, split) : rows.subList(split, rows.size()));
    }

    private static List<String> ids(List<?> photos) {
        List<String> ids = new ArrayList<>();
        for (Object photo : photos) {
            // Pairing photo_id with ad_id keeps ads and photos apart in comparisons; a missing id
            // appears as the text null.
            ids.add(((Photo) photo).getPhoto_id() + "/" + ((Photo) photo).getAd_id());
        }
        return ids;
    }

    private static List<String> shown(RecyclerView grid) {
        return ids(((BaseQuickAdapter) grid.getAdapter()).getData());
    }

    private static void awaitReload(final RecyclerView grid, final List<String> before) {
        // Any difference ends the wait, so callers take the snapshot just before the action that
        // reloads the grid.
        StandIn.await(() -> !shown(grid).equals(before));
    }

    /** The gallery tab of a new MainActivity, once its grid holds the first page. */
    private MainActivity openMain() {
        // the start-up fetch of the filter groups has answered, as in the launcher's 2 s
        StandIn.await(() -> new TypeSPUtil(app).isHaveData());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing 600 ms lets delayed work posted during setup run before the grid is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // An empty before list makes this wait for the first non-empty page.
        awaitReload(grid(main), new ArrayList<String>());
        return main;
    }

    private static RecyclerView grid(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.gridview_library_photo);
    }

    @Test
    public void photosFillTheBannerAndGridAndFiltersReloadTheGrid() {
        MainActivity main = openMain();
        View gallery = main.getSupportFragmentManager().getFragments().get(0).getView();
        final RecyclerView grid = grid(main);
        // The grid holds page one without its first ten rows, since those go to the banner.
        assertEquals(backend(false), shown(grid));

        // the banner pages over the first ten: tapping its page opens the viewer over them
        ViewGroup banner = (ViewGroup) gallery.findViewById(R.id.convenientBanner);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        // The banner's first page opens the viewer, which receives the first ten rows through
        // ImageViewSPUtil.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(backend(true), ids(ImageViewSPUtil.getImageData(app)));

        // colour dialog: 原木色
        List<String> before = shown(grid);
        gallery.findViewById(R.id.rl_head_filter_panel2).performClick();
        // Idling runs the pending fragment transaction, so the dialog can then be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("selectFilter");
        ((RecyclerView) dialog.getDialog().findViewById(R.id.rv_bottom_dialog_select)).getChildAt(3).performClick();
        // Item 3 of the dialog's list is 原木色, which is sent as color_id 3, as the two checks below
        // show.
        awaitReload(grid, before);
        assertEquals("选 · 原木色", ((TextView) gallery.findViewById(R.id.tv_gallery_filter2)).getText().toString());
        assertEquals(backend(false, "color_id", "3"), shown(grid));

        // chip row: 客厅, on top of the colour
        before = shown(grid);
        ((RecyclerView) gallery.findViewById(R.id.rv_gallery_head_filter)).getChildAt(1).performClick();
        // Chip 1 adds space_id 1 while the colour filter stays, so both pairs reach the backend.
        awaitReload(grid, before);
        assertEquals(backend(false, "color_id", "3", "space_id", "1"), shown(grid));
    }

    @Test
    public void filtersAreBuiltWhenTheirGroupsArriveAfterTheTab() {
        StandIn.await(() -> new TypeSPUtil(app).isHaveData());
        // Clearing the stored groups after the start-up fetch means MainActivity is built with
        // none, so the chips can appear only when groups arrive later.
        app.getSharedPreferences("photo_type_sp", 0).edit().clear().commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView chips = (RecyclerView) main.findViewById(R.id.rv_gallery_head_filter);
        StandIn.await(() -> chips.getAdapter().getItemCount() > 0);
        // The chip list must begin with the 全部 entry.
        assertEquals("全部", ((TypeList) ((BaseQuickAdapter) chips.getAdapter()).getData().get(0)).getName());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        MainActivity main = openMain();
        GalleryFragment gallery = (GalleryFragment) main.getSupportFragmentManager().getFragments().get(0);
        List<String> expected = shown(grid(main));
        StandIn.Result<BaseResponse<BaseListResponseData<Photo>>> next = new StandIn.Result<>();
        new GalleryBiz(app).getGalleryLibraryPhotos(StandIn.params("action", "get_photo_list", "page", "2", "page_size", "24"), next);
        // The expected list is page one's grid rows followed by all of page two, since only page
        // one gives its first ten rows to the banner.
        expected.addAll(ids(next.await().value.getData().getList()));

        // While the backend cannot be reached, the load-more fails with the no-network toast; the
        // next load-more must then ask for page 2 again, not page 3.
        StandIn.unreachable(() -> {
            gallery.onLoadMoreRequested();
            StandIn.await(() -> StandIn.NO_NETWORK.equals(StandIn.toast()));
        });
        List<String> before = shown(grid(main));
        gallery.onLoadMoreRequested();
        awaitReload(grid(main), before);
        assertEquals(expected, shown(grid(main)));
    }

    @Test
    public void gridAdWithAClickUrlOpensItsPageInTheAdWebView() {
        MainActivity main = openMain();
        RecyclerView grid = grid(main);
        BaseQuickAdapter adapter = (BaseQuickAdapter) grid.getAdapter();
        int position = 0;
        // The loop walks the adapter data to the ad with id 103; if there is none, get runs past
        // the end and throws IndexOutOfBoundsException.
        while (!"103".equals(((Photo) adapter.getData().get(position)).getAd_id())) {
            position++;
        }
        Photo ad = (Photo) adapter.getData().get(position);
        // Adding the header count turns a data index into an adapter position, e.g. data index 5
        // with one header is row 6.
        int row = position + adapter.getHeaderLayoutCount();
        grid.scrollToPosition(row);
        // Scrolling and then idling lays the row out, so its view holder is not null.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.gallery_photo).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InsertAdWebViewActivity.class.getName(), intent.getComponent().getClassName());
        InsertAdWebViewActivity page = Robolectric.buildActivity(InsertAdWebViewActivity.class, intent).setup().get();
        assertEquals(ad.getClickurl(), shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());
        assertEquals(ad.getName(), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The header's right text closes the ad page.
        page.findViewById(R.id.head_right_text).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void searchBarOpensThePhotoSearchWhichSendsOnlyAQuery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.ll_head_search_panel).performClick();
        SearchPhotoActivity search = Robolectric.buildActivity(SearchPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText box = search.findViewById(R.id.search_edit);
        View results = search.findViewById(R.id.gridview_search_result);

        // A query made only of spaces must not search, so the results view stays GONE.
        box.setText("  ");
        search.findViewById(R.id.start_search).performClick();
        assertEquals(View.GONE, results.getVisibility());

        box.setText("原木 客厅");
        search.findViewById(R.id.start_search).performClick();
        GridView grid = ((PullToRefreshGridView) results).getRefreshableView();
        StandIn.await(() -> grid.getAdapter().getCount() > 0);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(grid.getAdapter().getItem(i));
        }
        StandIn.Result<BaseResponse<BaseListResponseData<Photo>>> answer = new StandIn.Result<>();
        // The backend is asked with only q and paging, so equal ids show that the search screen
        // added no filter parameters.
        new GalleryBiz(app).getSearchPhotoResults(StandIn.params("action", "search_photo", "q", "原木 客厅", "page", "1", "page_size", "24"), answer);
        assertEquals(ids(answer.await().value.getData().getList()), ids(shown));
    }
}
