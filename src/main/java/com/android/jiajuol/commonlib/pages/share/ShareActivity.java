/*
 * Presents a set of share targets and sends one item, which is a subject page, a photo or the app
 * itself as chosen by the share_type extra, to Weibo, WeChat chat or Moments, QQ, QZone or the
 * system chooser. onCreate runs initParams, which reads the launching intent to build shareTitle,
 * shareContent and shareLink for every target to reuse, then binds the buttons and replays a Weibo
 * response if the activity was recreated. Each click checks the network, shows a loading dialog,
 * records analytics and calls a target method that dismisses that dialog itself. Results come back
 * through SDK callbacks: onResponse for Weibo, onComplete, onError and onCancel for QQ via
 * onActivityResult, and a Weibo auth listener that stores a refreshed token.
 */
package com.android.jiajuol.commonlib.pages.share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.callbacks.FileDownloadCallback;
import com.android.jiajuol.commonlib.biz.newBiz.DownloadBiz;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.AccessTokenKeeper;
import com.android.jiajuol.commonlib.util.ActivityUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.NetWorkUtil;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * NewApi is suppressed because requestPermissions in onClick is only reached behind the
 * Build.VERSION_CODES.M check.
 */
@SuppressLint("NewApi")
public class ShareActivity extends Activity implements OnClickListener, IWeiboHandler.Response, IUiListener {

    private static final String TAG = ShareActivity.class.getSimpleName();
    /**
     * File name for the Weibo image download; the directory is the public Downloads folder, so
     * each Weibo share with an image writes to the same path.
     */
    private static final String IMAGE_SHARE = "share_tmp.jpg";

    private ImageButton mSinaBtn, mWexinBtn, mQqBtn, mQqZoneBtn, weChatMomentBtn, more_Btn;
    private Button mCancleBtn;
    private Tencent mQQTencentApi;
    private IWXAPI iwxapi;
    private IWeiboShareAPI mWeiboShareAPI;

    private String shareTitle;
    private String shareLink;
    private String shareContent;
    private String photo_id, subject_id, subject_h5;
    private String imageUrl;
    /**
     * One of "h5", "img" or "app" from the share_type extra; every branch in this class compares
     * against these three, and any other value, including null, leaves shareTitle, shareContent
     * and shareLink null after initParams.
     */
    private String shareSendType;
    private String title, description;
    private String lable;

    /**
     * One bundle shared by both QQ share methods and read back in onComplete; keys are overwritten
     * but never removed, so a value such as appName set by an image share stays for a later share
     * in the same activity.
     */
    Bundle params = new Bundle();
    private String mResTitle;
    /**
     * Analytics payload reused across clicks: onClick overwrites title and type each time, and id
     * is only set for h5 and img items, so app-share events carry no id. The referral keys are
     * filled once in initParams.
     */
    private AnalyEventMap eventData = new AnalyEventMap();

    /**
     * 微信图片缩略图最大size
     */
    private static final int THUMB_SIZE = 120;

    /**
     * Fills the shared bundle for a QQ share of an img item; unlike QQShareUrl it also sets
     * appName. cflag is stored so onComplete can tell which target answered.
     */
    private void QQShareImage(int cflag) {
        params.putString("title", shareTitle);
        params.putString("summary", shareContent);
        params.putString("appName", RunTimeConstant.APP_SHOW_NAME);
        params.putString("imageUrl", imageUrl);
        params.putString("targetUrl", shareLink);
        params.putInt("req_type", 1);
        params.putInt("cflag", cflag);

        executeQQShare();
    }

    /**
     * Used for h5 and app items; the same keys as QQShareImage, without appName.
     */
    private void QQShareUrl(int cflag) {
        params.putString("title", shareTitle);
        params.putString("summary", shareContent);
        params.putString("imageUrl", imageUrl);
        params.putString("targetUrl", shareLink);
        params.putInt("req_type", 1);
        params.putInt("cflag", cflag);

        executeQQShare();
    }

    private void executeQQShare() {
        // Posting to the SDK's main handler makes shareToQQ run on the main thread; this activity
        // is both the calling context and the IUiListener that receives the result.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mQQTencentApi != null) {
                    mQQTencentApi.shareToQQ(ShareActivity.this, params, ShareActivity.this);
                }
            }
        });
    }

    /**
     * Passed as cflag: 0 targets QQ friends and 1 targets QZone; onComplete compares only against
     * SHARE_TYPE_QQ, so any non-zero value counts as QZone.
     */
    private static final int SHARE_TYPE_QQ = 0;
    private static final int SHARE_TYPE_QZone = 1;

    /**
     * 分享到微信朋友圈，好友
     *
     * @param sceneType 3指分享到朋友圈，其他值指分享到微信好友
     */
    private void doShareToWechat(int sceneType) {
        // The loading dialog shown in onClick is dismissed on both paths, since nothing later in
        // the WeChat flow closes it.
        if (!iwxapi.isWXAppInstalled()) {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.wechat_not_installed_tip));
            return;
        }
        ProgressDialogUtil.dismissLoadingDialog();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareLink;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareContent;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the scene and item type plus a timestamp; for example, sceneType
        // 4 with type img gives "4:img" followed by the current milliseconds.
        req.transaction = buildTransaction(sceneType + ":" + shareSendType);
        req.message = msg;
        // onClick passes 3 for Moments and 4 for chat; only 3 maps to the timeline scene, and any
        // other number goes to a chat session.
        req.scene = (sceneType == 3) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Because of operator precedence the concatenation belongs to the non-null branch: null
        // yields only the milliseconds, otherwise the result is the type followed by the
        // milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    private void doShareToSina() {
        // Without an image URL only app items are shared, as text alone; other types show a
        // save-image failure toast instead. The dialog is dismissed here because no download
        // follows.
        if (StringUtils.isBlank(imageUrl)) {
            if ("app".equals(shareSendType)) {
                doShareToSina(null);
            } else {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.save_image_false));
            }
            ProgressDialogUtil.dismissLoadingDialog();

        } else {
            JLog.d("sina share", "save Image url: "+imageUrl);
            final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+ File.separator + IMAGE_SHARE);
            // The download callbacks may arrive off the main thread, so both post their UI work
            // through runOnUiThread; the dialog stays up until one of them fires.
            DownloadBiz.getInstance(getApplication()).downloadFileToChache(imageUrl, file, new FileDownloadCallback() {
                @Override
                public void onDone() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.dismissLoadingDialog();
                            // The share starts only after the download completes, so the image
                            // path set in doShareToSina(File) points at the downloaded file.
                            doShareToSina(file);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JLog.e("sina share", getString(R.string.share_access_image_failed));
                            ProgressDialogUtil.dismissLoadingDialog();
                            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.share_access_image_failed));
                        }
                    });
                }
            });
        }

    }

    /**
     * Builds the Weibo message from shareTitle, shareContent, shareLink and a fixed account
     * string, attaches the image when a file is given, and sends it with auth info and any stored
     * token.
     */
    private void doShareToSina(File file) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = null;
        if ("h5".equals(shareSendType)) {
            textObject = new TextObject();
            textObject.text = shareTitle + shareContent + " " + shareLink + " " + getString(R.string.share_weibo_account);
        } else if ("app".equals(shareSendType)) {
            textObject = new TextObject();
            textObject.text = shareTitle + shareContent + " " + shareLink + " " + getString(R.string.share_weibo_account);
        } else {
            // 初始化微博的分享消息
            textObject = new TextObject();
            // For img items, or any type other than h5 and app, this replaces the shareContent
            // field itself, so a later WeChat, QQ or system share from the same screen uses the
            // Weibo text.
            shareContent = getString(R.string.share_content_sina);
            textObject.text = shareTitle + shareContent + " " + shareLink + " " + getString(R.string.share_weibo_account);
        }
        weiboMessage.textObject = textObject;
        // 配置分享图片
        if (file != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = file.getAbsolutePath();
            weiboMessage.imageObject = imageObject;
        }


        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The Weibo transaction is the bare millisecond timestamp, unlike the prefixed tag used
        // for WeChat.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        JLog.d("sina share", "send request");
        //执行发送
        AuthInfo authInfo = new AuthInfo(getApplicationContext(), RunTimeConstant.SINA_APP_KEY, RunTimeConstant.SINA_REDIRECT_URL, "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read," +
                "friendships_groups_write," +
                "statuses_to_me_read," +
                "follow_app_official_microblog");

        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        // An empty token is passed when nothing is stored; the listener below then saves whatever
        // token the SDK returns in onComplete.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(ShareActivity.this, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.auth_failed));
            }

            @Override
            public void onComplete(Bundle bundle) {
                // The refreshed token replaces the stored one, so the next share picks it up
                // through AccessTokenKeeper.readAccessToken.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
            }

            @Override
            public void onCancel() {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.auth_cancel));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParams must run first because it creates mWeiboShareAPI, which is used below, and
        // initEvent needs the buttons found by initView.
        setContentView(R.layout.activity_share);
        initParams();
        initView();
        initEvent();
        // A non-null saved state means the activity was recreated, possibly while the Weibo client
        // was open, so the launching intent is checked for a Weibo result.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the Weibo client returns to this existing activity, the result arrives as a new
        // intent; handleWeiboResponse routes it to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    private void initParams() {
        // All three SDK handles are created on each onCreate, and the WeChat and Weibo apps are
        // registered before any button can be pressed.
        mQQTencentApi = Tencent.createInstance(RunTimeConstant.QQ_APP_ID, getApplicationContext());
        iwxapi = WXAPIFactory.createWXAPI(this, RunTimeConstant.WECHAT_APP_ID, true);
        iwxapi.registerApp(RunTimeConstant.WECHAT_APP_ID);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, RunTimeConstant.SINA_APP_KEY);
        mWeiboShareAPI.registerApp();
        mResTitle = RunTimeConstant.APP_SHOW_NAME;

        if (getIntent() != null) {
            photo_id = getIntent().getStringExtra("photo_id");
            imageUrl = getIntent().getStringExtra("photo_url");
            subject_id = getIntent().getStringExtra("subject_id");
            subject_h5 = getIntent().getStringExtra("subject_url");
            shareSendType = getIntent().getStringExtra("share_type");
            title = getIntent().getStringExtra("subject_title");
            description = getIntent().getStringExtra("subject_description");
            lable = getIntent().getStringExtra("share_label");
            // Referral fields are copied once into eventData, so every analytics event sent from
            // onClick carries them.
            eventData.put("ref_type", getIntent().getStringExtra("ref_type"));
            eventData.put("origin_item_id", getIntent().getStringExtra("origin_item_id"));
            eventData.put("origin_item_type", getIntent().getStringExtra("origin_item_type"));
            eventData.put("algorithmic", getIntent().getStringExtra("algorithmic"));
        }

        // Turning null into an empty string keeps the h5 title empty rather than built from a null
        // value: an empty title stays empty, while Kitchen becomes 【Kitchen】 followed by a space.
        if (title == null) {
            title = "";
        }

        if ("h5".equals(shareSendType)) {
            UmengEventUtil.onEvent(this, "Z0100");
            shareTitle = TextUtils.isEmpty(title) ? title : ("【" + title + "】 ");

            shareContent = description;
            // h5 shares link to the subject page by subject_id and use the intent's description as
            // content.
            shareLink = "http://m.sharesite.example/subject/" + subject_id + "?app_identifier=" + RunTimeConstant.APP_IDENTIFIER;
        } else if ("img".equals(shareSendType)) {
            UmengEventUtil.onEvent(this, "Z0200");

            shareTitle = getString(R.string.share_title);

            // An img item links to the photo page when it has no subject, otherwise to the subject
            // page with the photo id as a query parameter.
            if (TextUtils.isEmpty(subject_id)) {
                shareLink = "http://m.sharesite.example/pic/" + photo_id + "?app_identifier=" + RunTimeConstant.APP_IDENTIFIER;
            } else {
                shareLink = "http://m.sharesite.example/subject/" + subject_id + "?pic_id=" + photo_id + "&app_identifier=" + RunTimeConstant.APP_IDENTIFIER;
            }
            shareContent = getString(R.string.share_content_wechat);
        } else if ("app".equals(shareSendType)) {
            shareTitle = RunTimeConstant.APP_SHOW_NAME;
            // App shares take all three strings from RunTimeConstant and append an isapp flag to
            // the link.
            shareLink = RunTimeConstant.APP_SHARE_URL + "?isapp=1";
            shareContent = RunTimeConstant.APP_SHARE_DES;
        }
        JLog.v(TAG, "imageUrl = " + imageUrl);
        JLog.v(TAG, "shareLink = " + shareLink);

    }

    protected void initEvent() {
        mSinaBtn.setOnClickListener(this);
        mWexinBtn.setOnClickListener(this);
        weChatMomentBtn.setOnClickListener(this);
        mQqBtn.setOnClickListener(this);
        mQqZoneBtn.setOnClickListener(this);
        more_Btn.setOnClickListener(this);

        // Cancel is the only button handled inline: it logs an event and closes the screen without
        // sharing.
        mCancleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengEventUtil.onEvent(getApplicationContext(), "SHARE_CANCEL");
                finish();
            }
        });
    }

    protected void initView() {
        mSinaBtn = (ImageButton) findViewById(R.id.sinaBtn);
        mWexinBtn = (ImageButton) findViewById(R.id.wexinBtn);
        weChatMomentBtn = (ImageButton) findViewById(R.id.weChatMomentBtn);
        mQqBtn = (ImageButton) findViewById(R.id.qqBtn);
        mQqZoneBtn = (ImageButton) findViewById(R.id.qqZoneBtn);
        mCancleBtn = (Button) findViewById(R.id.cancleBtn);
        more_Btn = (ImageButton) findViewById(R.id.more_Btn);
    }

    /**
     * Every activity result is handed to Tencent.onActivityResultData with this activity as the listener, and super is not
     * called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onClick(View view) {
        // With no network, nothing is shown or logged besides the toast.
        if (NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
            // The dialog stays up until a target method or a callback dismisses it; on the Weibo
            // permission path it stays while the system prompt is shown.
            ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
            eventData.put("title", lable);
            if (view.getId() == R.id.sinaBtn) {
                //适配android6.0新权限校验机制，否则无法进行保存分享图片
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Storage access is needed because the Weibo image is downloaded to the public
                    // Downloads folder; when access is missing the click ends here, before the
                    // analytics below.
                    if (getPackageManager().checkPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                        //请求存储权限
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_EXTERNAL_STORAGE_CODE);
                        return;
                    }
                }

                eventData.put("type", "weibo");
                if ("h5".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0118");
                    eventData.put("id", subject_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_case", "", eventData);
                } else if ("img".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0218");
                    eventData.put("id", photo_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_photo", "", eventData);
                } else if ("app".equals(shareSendType)) {
                    AnalyzeAgent.getInstance().onCustomEvent("share_app", "", eventData);
                }
                UmengEventUtil.onEvent(getApplicationContext(), "share_weibo");
                doShareToSina();
            } else if (view.getId() == R.id.qqBtn) {
                eventData.put("type", "qq");
                if ("h5".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0114");
                    eventData.put("id", subject_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_case", "", eventData);
                } else if ("img".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0214");
                    eventData.put("id", photo_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_photo", "", eventData);
                } else if ("app".equals(shareSendType)) {
                    AnalyzeAgent.getInstance().onCustomEvent("share_app", "", eventData);
                }
                UmengEventUtil.onEvent(getApplicationContext(), "share_qq");
                // Both QQ buttons log the same share_qq event; the split between friends and QZone
                // is carried only by the argument and the eventData type.
                doShareToQQAndQZone(SHARE_TYPE_QQ);
            } else if (view.getId() == R.id.qqZoneBtn) {
                eventData.put("type", "qzone");
                if ("h5".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0116");
                    eventData.put("id", subject_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_case", "", eventData);
                } else if ("img".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0216");
                    eventData.put("id", photo_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_photo", "", eventData);
                } else if ("app".equals(shareSendType)) {
                    AnalyzeAgent.getInstance().onCustomEvent("share_app", "", eventData);
                }
                UmengEventUtil.onEvent(getApplicationContext(), "share_qq");
                doShareToQQAndQZone(SHARE_TYPE_QZone);
            } else if (view.getId() == R.id.weChatMomentBtn) {
                eventData.put("type", "wechat_time_line");
                if ("h5".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0112");
                    eventData.put("id", subject_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_case", "", eventData);
                } else if ("img".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0212");
                    eventData.put("id", photo_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_photo", "", eventData);
                } else if ("app".equals(shareSendType)) {
                    AnalyzeAgent.getInstance().onCustomEvent("share_app", "", eventData);
                }
                UmengEventUtil.onEvent(getApplicationContext(), "share_weixin");
                // 3 selects Moments; wexinBtn passes 4, which doShareToWechat sends to a chat
                // session.
                doShareToWechat(3);
            } else if (view.getId() == R.id.wexinBtn) {
                eventData.put("type", "wechat");
                if ("h5".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0110");
                    eventData.put("id", subject_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_case", "", eventData);
                } else if ("img".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0210");
                    eventData.put("id", photo_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_photo", "", eventData);
                } else if ("app".equals(shareSendType)) {
                    AnalyzeAgent.getInstance().onCustomEvent("share_app", "", eventData);
                }
                UmengEventUtil.onEvent(getApplicationContext(), "share_weixin");
                doShareToWechat(4);
            } else if (view.getId() == R.id.more_Btn) {
                UmengEventUtil.onEvent(getApplicationContext(), "more_system_share");
                eventData.put("type", "system");
                if ("h5".equals(shareSendType)) {
                    eventData.put("id", subject_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_case", "", eventData);
                } else if ("img".equals(shareSendType)) {
                    eventData.put("id", photo_id);
                    AnalyzeAgent.getInstance().onCustomEvent("share_photo", "", eventData);
                } else if ("app".equals(shareSendType)) {
                    AnalyzeAgent.getInstance().onCustomEvent("share_app", "", eventData);
                }
                // The system chooser path also sits behind the network check, and shareText or
                // shareSystemImage dismisses the dialog.
                doShareToSystem();
            }
        } else {
            ToastView.showAutoDismiss(getApplicationContext(), getResources().getString(R.string.share_no_net));
        }
    }

    /**
     * @param shareType 0指分享到QQ好友，1指分享到QQ空间
     */
    private void doShareToQQAndQZone(int shareType) {
        /**判断QQ客户端是否存在*/
        if (!ActivityUtil.isAppInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.qq_not_installed_tip));
            return;
        }

        ProgressDialogUtil.dismissLoadingDialog();
        // h5 and app items go through QQShareUrl and img items through QQShareImage; any other
        // type only dismisses the dialog.
        if ("h5".equals(shareSendType)) {
            QQShareUrl(shareType);
        } else if ("img".equals(shareSendType)) {
            QQShareImage(shareType);
        } else if ("app".equals(shareSendType)) {
            QQShareUrl(shareType);
        }
    }

    @Override
    public void onCancel() {
        // Called by the QQ SDK when the user backs out; Weibo cancellations arrive through
        // onResponse instead.
        JLog.d(TAG, getString(R.string.share_canceled) + "qq");
        ProgressDialogUtil.dismissLoadingDialog();
        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.share_canceled));
    }

    @Override
    public void onComplete(Object value) {
        JLog.e(TAG, getString(R.string.share_success) + "QQ");
        // The target is recovered from the cflag stored in params when the share was built; getInt
        // returns 0 for a missing key, which reads as QQ.
        int cflag = params.getInt("cflag");

        ProgressDialogUtil.dismissLoadingDialog();
        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.share_success));
        if (cflag == SHARE_TYPE_QQ) {
            if ("h5".equals(shareSendType)) {
                UmengEventUtil.onEvent(this, "Z0115");
            } else if ("img".equals(shareSendType)) {
                UmengEventUtil.onEvent(this, "Z0215");
            }

        } else {
            if ("h5".equals(shareSendType)) {
                UmengEventUtil.onEvent(this, "Z0117");
            } else if ("img".equals(shareSendType)) {
                UmengEventUtil.onEvent(this, "Z0217");
            }
        }
    }

    @Override
    public void onError(UiError e) {
        // QQ failures only log and toast; no analytics event is recorded.
        JLog.d(TAG, getString(R.string.share_failed) + "qq");
        ProgressDialogUtil.dismissLoadingDialog();
        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.share_failed));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking is paired with onResume under the same TAG name.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        JLog.e("sina share", "微博分享回调 error code:" + baseResponse.errCode + ", error message:" + baseResponse.errMsg);
        // The codes can be read from the toasts they raise: 0 for success, 1 for cancel, 2 for
        // failure; any other code is logged above and shows nothing.
        switch (baseResponse.errCode) {
            case 0:
                // Only h5 and img successes are counted; app shares get a toast but no event.
                if ("h5".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0119");
                } else if ("img".equals(shareSendType)) {
                    UmengEventUtil.onEvent(this, "Z0219");
                }
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.share_success));
                break;
            case 1:
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.share_canceled));
                break;
            case 2:
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.share_failed));
                break;
        }
    }


    /**
     * 分享图片到系统分享组件，更多
     */
    public void shareSystemImage() {
        UmengEventUtil.onEvent(this, "Z0220");
        ProgressDialogUtil.dismissLoadingDialog();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        // The intent carries plain text: the content, a space, then the link.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent + " " + shareLink);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * Builds the same intent as shareSystemImage; only the logged event code and the order of the
     * first two calls differ.
     */
    public void shareText() {
        ProgressDialogUtil.dismissLoadingDialog();
        UmengEventUtil.onEvent(this, "Z0120");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent + " " + shareLink);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * 分享到系统组件
     */
    private void doShareToSystem() {
        // h5 items go to shareText and img and app items to shareSystemImage; the two build
        // identical intents.
        if ("h5".equals(shareSendType)) {
            shareText();
        } else if ("img".equals(shareSendType) || "app".equals(shareSendType)) {
            shareSystemImage();
        }
    }

    /**
     * Request code that ties the storage prompt in onClick to onRequestPermissionsResult; its
     * value only has to be unique among this activity's requests.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_CODE = 0x111;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 存储权限
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            // An empty result array means the request was interrupted and is treated like a
            // denial. A grant carries on with the Weibo share.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Dismisses the dialog that onClick left open while the permission prompt was
                // shown.
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_storage_permission_to_share)); // 提示权限无法授权问题
            } else {
                // Only the share itself resumes; the Weibo analytics events in onClick were
                // skipped when the prompt was raised.
                doShareToSina();
            }
        }
    }
}
