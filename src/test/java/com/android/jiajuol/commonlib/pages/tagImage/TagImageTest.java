/*
 * Checks the product tags drawn on a photo and the screen listing photos that share a tapped
 * product. The photo comes from a real GalleryBiz list call and is opened through
 * TagImageActivity.startActivity, launched from a bare activity. A synthesized touch on a tag's
 * circle should start the similar-products screen for that product. A second test points
 * RunTimeConstant.HOST at a closed local port to force a load failure, restores it, and then
 * reloads from the error page. Each screen's data arrives from the StandIn server asynchronously,
 * so counts are read after StandIn.await.
 */
package com.android.jiajuol.commonlib.pages.tagImage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.android.jiajuol.commonlib.StandIn.params;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo's product tags and the photos with the tapped product.
 */
@RunWith(RobolectricTestRunner.class)
public class TagImageTest {

    /**
     * Robolectric application, taken again before each test; used for GalleryBiz, intents and
     * string lookups.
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
     * The product id goes under the product_id extra, the same key the tag tap puts in its intent.
     */
    private SimilarlyProductPhotoActivity openSimilar(String productId) {
        Intent intent = new Intent(app, SimilarlyProductPhotoActivity.class).putExtra("product_id", productId);
        return Robolectric.buildActivity(SimilarlyProductPhotoActivity.class, intent).setup().get();
    }

    /**
     * A down and an up at the same point, 50 ms apart, are sent straight to the view; x and y are
     * relative to that view.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void photoWithProductsShowsATagEachAndATagOpensPhotosWithThatProduct() {
        // the photo as the gallery list gives it: the first, a living room with three products
        StandIn.Result<BaseResponse<BaseListResponseData<Photo>>> list = new StandIn.Result<>();
        // The first page, 24 per page, from the same call the gallery list makes; photo 1 comes
        // first.
        new GalleryBiz(app).getGalleryLibraryPhotos(params("action", "get_photo_list", "page", "1", "page_size", "24"), list);
        Photo photo = list.await().value.getData().getList().get(0);
        assertEquals("1", photo.getPhoto_id());
        // A plain activity serves only as the caller for startActivity; the intent it starts then
        // builds the real screen.
        Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();
        TagImageActivity.startActivity(viewer, photo);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        TagImageActivity activity = Robolectric.buildActivity(TagImageActivity.class, intent).setup().get();

        ViewGroup tags = activity.findViewById(R.id.iv_photo);
        // Tags are added after the first child, so the wait is for more than one child and the
        // names loop starts at index 1.
        StandIn.await(() -> tags.getChildCount() > 1);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < tags.getChildCount(); i++) {
            // Each tag's first child holds its product name.
            names.add(((TextView) ((ViewGroup) tags.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        assertEquals(Arrays.asList("浅灰布艺三人沙发", "北欧玻璃吊灯", "手工羊毛地毯"), names);

        TagViewGroup sofa = (TagViewGroup) tags.getChildAt(1);
        // The touch lands on the tag's circle, at getCircleX and half the tag's height, where a
        // tap is taken as a tag click.
        tap(sofa, sofa.getCircleX(), sofa.getHeight() / 2f);
        Intent similar = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimilarlyProductPhotoActivity.class.getName(), similar.getComponent().getClassName());
        assertEquals("1", similar.getStringExtra("product_id"));

        // Opened straight with the id from the intent, which gives the same screen the tap would
        // open.
        RecyclerView grid = openSimilar("1").findViewById(R.id.rv_notification);
        StandIn.await(() -> grid.getAdapter().getItemCount() > 0);
        // the three photos with this sofa, then three with another sofa
        assertEquals(6, grid.getAdapter().getItemCount());
    }

    @Test
    public void networkFailureShowsTheErrorPageAndAPullThereReloads() throws Exception {
        // Binding port 0 and closing the socket yields a local port with nothing listening on it,
        // so requests to HOST fail to connect.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        String host = RunTimeConstant.HOST;
        RunTimeConstant.HOST = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        SimilarlyProductPhotoActivity activity;
        try {
            activity = openSimilar("5");
            View errorPage = activity.findViewById(R.id.error_page);
            StandIn.await(() -> errorPage.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, errorPage.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.swipeToLoadLayout).getVisibility());
            assertEquals(app.getString(R.string.network_connect_failed),
                    ((TextView) activity.findViewById(R.id.tv_network_connect_failed)).getText().toString());
        } finally {
            // Restored in finally so the reload below, and later tests, use the real host even if
            // an assertion fails.
            RunTimeConstant.HOST = host;
        }

        ((SwipeToLoadLayout) activity.findViewById(R.id.error_page)).setRefreshing(true);
        // The pull was made on the error page itself, with HOST restored, so the grid should now
        // fill from the server.
        RecyclerView grid = activity.findViewById(R.id.rv_notification);
        StandIn.await(() -> grid.getAdapter().getItemCount() > 0);
        // the two dining rooms with this table
        assertEquals(2, grid.getAdapter().getItemCount());
        // A successful reload hides the error page and shows the list area again.
        assertEquals(View.GONE, activity.findViewById(R.id.error_page).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipeToLoadLayout).getVisibility());
    }
}
