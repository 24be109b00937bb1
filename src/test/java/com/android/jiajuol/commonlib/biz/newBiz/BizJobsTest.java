package com.android.jiajuol.commonlib.biz.newBiz;

import android.content.Context;

import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.StandIn.Result;
import com.android.jiajuol.commonlib.biz.callbacks.FileDownloadCallback;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.CaseDetailBean;
import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;
import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.biz.dtos.PushMessage;
import com.android.jiajuol.commonlib.biz.dtos.TypeBean;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.PhotoLoveSPUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.android.jiajuol.commonlib.StandIn.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The network jobs through the biz classes, called as the screens call them, against the
 * stand-in backend.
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


    private BaseListResponseData<Photo> photos(Map<String, String> params) {
        Result<BaseResponse<BaseListResponseData<Photo>>> result = new Result<>();
        new GalleryBiz(context).getGalleryLibraryPhotos(params, result);
        assertEquals("1000", result.await().value.getCode());
        return result.value.getData();
    }

    @Test
    public void photoListFiltersByConditionAndPagesToTheEnd() {
        Result<BaseResponse<List<TypeBean>>> types = new Result<>();
        new GalleryBiz(context).getPhotoTypeListForGallery(types);
        TypeBean style = types.await().value.getData().get(1);
        assertEquals("style_id", style.getCondition_key());
        String styleId = style.getCondition_list().get(style.getCondition_list().size() - 1).getId();

        int all = photos(params("action", "get_photo_list", "page", "1", "page_size", "24")).getCount();
        int filtered = photos(params("action", "get_photo_list", "page", "1", "page_size", "24",
                "style_id", styleId)).getCount();
        assertTrue(filtered > 0 && filtered < all);

        Set<String> ids = new HashSet<>();
        for (int page = 1; ; page++) {
            List<Photo> list = photos(params("action", "get_photo_list", "page", String.valueOf(page),
                    "page_size", "2", "style_id", styleId)).getList();
            if (list.isEmpty()) {
                break;
            }
            for (Photo photo : list) {
                assertTrue(ids.add(photo.getPhoto_id()));
            }
        }
        assertEquals(filtered, ids.size());
    }

    @Test
    public void caseDetailCarriesItsPhotos() {
        Result<BaseResponse<BaseListResponseData<DecorationCase>>> cases = new Result<>();
        new DecorationCaseBiz(context).getSubjectList(params("action", "get_subject_list", "page", "1", "page_size", "24"), cases);
        String subjectId = cases.await().value.getData().getList().get(0).getSubject_id();

        Result<BaseResponse<CaseDetailBean>> detail = new Result<>();
        new DecorationCaseBiz(context).getDecorationCaseDetail(params("action", "get_subject_info", "subject_id", subjectId), detail);
        CaseDetailBean data = detail.await().value.getData();
        assertEquals(subjectId, data.getSubject_id());
        assertFalse(data.getSubject_photo_list().isEmpty());
    }

    @Test
    public void fetchAppInfoStoresTheAppInfo() {
        final boolean[] ran = {false};
        new IntegratedServiceBiz(context).fetchAppInfo(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        StandIn.await(new StandIn.Condition() {
            @Override
            public boolean met() {
                return ran[0];
            }
        });
        assertNotNull(AppInfoSPUtil.getAppInfo(context).getApp_tel());
    }

    @Test
    public void registerWithTelCodeThenLoginByPassword() {
        LoginResult login = StandIn.register(context, "13800000001", "小王");
        assertEquals("小王", LoginUtil.getUserInfo(context).getNickname());

        Result<BaseResponse<LoginResult>> again = new Result<>();
        LoginBiz.getInstance(context).doNormalLogin(params("action", "user_login", "loginname", "13800000001",
                "passwd", "secret1"), again);
        assertEquals("1000", again.await().value.getCode());
        assertEquals(login.getUser_base_id(), again.value.getData().getUser_base_id());
    }

    @Test
    public void favouritePhotoAndCaseAddThenRemove() {
        LoginResult login = StandIn.register(context, "13800000002", "小李");
        final String photoId = photos(params("action", "get_photo_list", "page", "1", "page_size", "24"))
                .getList().get(0).getPhoto_id();
        MineBiz mineBiz = new MineBiz(context);

        Result<BaseResponse> added = new Result<>();
        mineBiz.addFavouritePhoto(photoId, added);
        assertEquals("1000", added.await().value.getCode());
        Map<String, String> subject = params("action", "user_subject_add", "subject_id", "1",
                "user_base_id", login.getUser_base_id());
        Result<BaseResponse> addedCase = new Result<>();
        mineBiz.addFavouriteSubject(subject, addedCase);
        assertEquals("1000", addedCase.await().value.getCode());

        mineBiz.getMineLikePhotoIds();
        mineBiz.getMineLikeCaseIds();
        StandIn.await(new StandIn.Condition() {
            @Override
            public boolean met() {
                return PhotoLoveSPUtil.isPhotoLoved(context, photoId) && SubjectLoveSPUtil.isSubjectLoved(context, "1");
            }
        });
        assertTrue(PhotoLoveSPUtil.isPhotoLoved(context, photoId));
        assertTrue(SubjectLoveSPUtil.isSubjectLoved(context, "1"));

        Result<BaseResponse> removed = new Result<>();
        mineBiz.removeFavouritePhoto(photoId, removed);
        assertEquals("1000", removed.await().value.getCode());
        subject.put("action", "user_subject_del");
        Result<BaseResponse> removedCase = new Result<>();
        mineBiz.removeFavouriteSubject(subject, removedCase);
        assertEquals("1000", removedCase.await().value.getCode());

        Result<BaseResponse<List<Photo>>> mine = new Result<>();
        mineBiz.getMineLikePhotos(mine);
        assertTrue(mine.await().value.getData().isEmpty());
        Result<BaseResponse<List<DecorationCase>>> mineCases = new Result<>();
        mineBiz.getMineLikeCase(mineCases);
        assertTrue(mineCases.await().value.getData().isEmpty());
    }

    @Test
    public void pushMessageListHasMessages() {
        Result<BaseResponse<BaseListResponseData<PushMessage>>> result = new Result<>();
        NotificationCommonBiz.getInstance(context).getPushMessageList(params("page", "1", "page_size", "10"), result);
        BaseListResponseData<PushMessage> data = result.await().value.getData();
        assertFalse(data.getList().isEmpty());
        assertTrue(data.getCount() >= data.getList().size());
    }

    @Test
    public void downloadWritesThePhotoToDisk() {
        String url = photos(params("action", "get_photo_list", "page", "1", "page_size", "24"))
                .getList().get(0).getPhoto_img_m();
        final File file = new File(context.getCacheDir(), "share/photo.png");
        final Boolean[] done = {null};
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
        StandIn.await(new StandIn.Condition() {
            @Override
            public boolean met() {
                return done[0] != null;
            }
        });
        assertEquals(Boolean.TRUE, done[0]);
        assertTrue(file.length() > 0);
    }

    @Test
    public void userOnlyActionWithoutLoginAnswers1002() {
        LoginUtil.deleteAll(context);
        Result<BaseResponse> result = new Result<>();
        new MineBiz(context).addFavouritePhoto("1", result);
        assertEquals("1002", result.await().value.getCode());
    }

    @Test
    public void unreachableHostReachesOnError() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        String host = RunTimeConstant.HOST;
        RunTimeConstant.HOST = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        try {
            Result<BaseResponse<BaseListResponseData<Photo>>> result = new Result<>();
            new GalleryBiz(context).getGalleryLibraryPhotos(params("action", "get_photo_list"), result);
            assertNotNull(result.await().error);
            assertNull(result.value);
        } finally {
            RunTimeConstant.HOST = host;
        }
    }
}
