/*
 * Exercises two network paths straight through the biz classes, with no screen involved. It
 * downloads a photo whose URL comes from a real gallery request and writes it to the cache dir. It
 * also sends a gallery request while StandIn.unreachable points the API host at a closed port.
 * StandIn.Result collects each observer outcome, and StandIn.await runs the main looper until an
 * answer or 10 s.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import android.content.Context;

import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.StandIn.Result;
import com.android.jiajuol.commonlib.biz.callbacks.FileDownloadCallback;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.Photo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.android.jiajuol.commonlib.StandIn.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The network jobs no screen test reaches, through the biz classes as the screens call them:
 * the download to disk and a request to a host that does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class BizJobsTest {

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
    public void downloadWritesThePhotoToDisk() {
        Result<BaseResponse<BaseListResponseData<Photo>>> photos = new Result<>();
        // Page 1 with 24 per page; the first photo's medium image URL is used as the download
        // source.
        new GalleryBiz(context).getGalleryLibraryPhotos(params("action", "get_photo_list", "page", "1", "page_size", "24"), photos);
        String url = photos.await().value.getData().getList().get(0).getPhoto_img_m();
        File file = new File(context.getCacheDir(), "share/photo.png");
        // A one-element array lets the anonymous callback set the outcome. null means not yet
        // answered, and true or false means onDone or onFailure.
        Boolean[] done = {null};
        DownloadBiz.getInstance(context).downloadFileToChache(url, file, new FileDownloadCallback() {
            @Override
            public void onDone() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
                done[0] = false;
            }
        });
        StandIn.await(() -> done[0] != null);
        assertEquals(Boolean.TRUE, done[0]);
        // A successful callback alone is not enough; the file must also hold bytes.
        assertTrue(file.length() > 0);
    }

    @Test
    public void unreachableHostReachesOnError() {
        // While the step runs, the host is a port that was opened and closed at once, and the
        // singletons are rebuilt to take it. Both are restored afterwards.
        StandIn.unreachable(() -> {
            Result<BaseResponse<BaseListResponseData<Photo>>> result = new Result<>();
            new GalleryBiz(context).getGalleryLibraryPhotos(params("action", "get_photo_list"), result);
            // The failure must arrive through onError, and onNext must never have been called.
            assertNotNull(result.await().error);
            assertNull(result.value);
        });
    }
}
