/*
 * Sets up process-wide services when the app process starts. It stores static references to
 * itself, picks the API host, and initialises logging, location, push, image loading and
 * analytics; outside the ":channel" and ":remote" processes it also fires a batch of startup
 * fetches. It listens to its own activity lifecycle and counts started activities, so the
 * analytics agent hears when the first activity becomes visible and when the last one stops. Push
 * notification clicks are parsed into a PushBean and sent either to an in-app jump or a web page,
 * and then a click report is sent. The static appContext and instance are assigned in onCreate, so
 * they are null until then.
 */
package android.decorate.gallery.lorlaren.com;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.android.jiajuol.commonlib.baiduMap.LocationService;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.PushBean;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.biz.newBiz.LoginBiz;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.biz.newBiz.NotificationCommonBiz;
import com.android.jiajuol.commonlib.pages.CommonWebViewActivity;
import com.android.jiajuol.commonlib.pages.appGuide.AppGuiListBean;
import com.android.jiajuol.commonlib.pages.push.ModularJumpUtil;
import com.android.jiajuol.commonlib.util.AppGuiSPUtil;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.AppUtil;
import com.android.jiajuol.commonlib.util.ChannelUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.AnalyzelibConfiguration;
import com.lorlaren.analyticslib.GenerateAnalyzeData;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

import rx.Observer;

public class JApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned in onCreate and read by fetchStartupData and by the push register callback.
     */
    public static Context appContext;
    public static String emptyText = "";

    private IntegratedServiceBiz integratedServiceBiz;
    private MineBiz mineBiz;
    private GalleryBiz galleryBiz;
    /**
     * Set in onCreate, so getInstance returns null if called earlier; the guide-save callback
     * passes it as a Context.
     */
    private static JApplication instance;
    public static JApplication getInstance() {
        return instance;
    }

    /**
     * Created once in onCreate with the application context and left public so other code can
     * reach it through getInstance.
     */
    public LocationService locationService;

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so MultiDex is in place before classes from
        // secondary dex files are loaded.
        super.attachBaseContext(base);
        //支持多解注
        MultiDex.install(this);
    }


    /**
     * Number of activities between onStart and onStop; a change from 0 to 1 marks the app coming
     * to the foreground and a change from 1 to 0 marks it leaving.
     */
    private int startedActivityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        int previousCount = createdActivityCount;
        createdActivityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the change from zero fires onAppStart. When activity A opens activity B, B starts
        // before A stops, so the count goes 1, 2, 1 and the session is not restarted.
        if (startedActivityCount==0) {
            AnalyzeAgent.getInstance().onAppStart();
        }
        startedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {


    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

        // Example: with one visible activity, pressing Home stops it and drops the count from 1 to
        // 0, which calls onAppEnd.
        startedActivityCount--;
        if (startedActivityCount==0) {
            AnalyzeAgent.getInstance().onAppEnd();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {


    }

    /**
     * Activities created minus activities destroyed, kept alongside the started count.
     */
    private int createdActivityCount=0;
    @Override
    public void onActivityDestroyed(Activity activity) {

        createdActivityCount--;
        int currentCount=createdActivityCount;
    }


    private void initAnalytics() {
        // The analytics agent is set up with the install channel and the app id, and debug output
        // is turned off.
        AnalyzelibConfiguration configuration = new AnalyzelibConfiguration.Builder(this)
                .channel(ChannelUtil.getChannel(this))
                .app_id(RunTimeConstant.ANALYZE_APP_ID)
                .debugEnable(false)
                .build();

        AnalyzeAgent.getInstance().init(configuration, new GenerateAnalyzeData.OnSendEventDataListenr() {
            @Override
            public String getUserId() {
                // Reads LoginUtil each time the agent asks, so events carry the user who is logged
                // in at send time, not at startup.
                return LoginUtil.getUserId(getApplicationContext());
            }
        });
    }

    private void fetchStartupData() {

        // Kept in a field so the push register callback can reuse this instance instead of
        // creating its own.
        integratedServiceBiz=new IntegratedServiceBiz(appContext);

        mineBiz=new MineBiz(appContext);
        galleryBiz=new GalleryBiz(appContext);

        //应用启动时重连一次登录服务
        LoginBiz.getInstance(appContext).reLogin();

        // Null is passed where a callback would go, so nothing here handles the results of these
        // fetches.
        integratedServiceBiz.fetchAppInfo(null);
        integratedServiceBiz.fetchRegNote(null);
        integratedServiceBiz.fetchUserPolicy(null);
        integratedServiceBiz.getServiceNum(null);
        integratedServiceBiz.fetchServiceInfo(null);
        mineBiz.getMineLikePhotoIds();
        galleryBiz.getPhotoTypeList();

/******************获取应用引导数据start******************/
        Map<String,String> maps = new HashMap<>();
        maps.put("action","guidepage");
        // Only this request has an observer: onNext saves the guide data and errors are ignored.
        new IntegratedServiceBiz(getApplicationContext()).getAppGuide(maps, new Observer<BaseResponse<AppGuiListBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse<AppGuiListBean> appGuiListBeanBaseResponse) {
                saveAppGuide(appGuiListBeanBaseResponse);
            }

            private void saveAppGuide(BaseResponse<AppGuiListBean> appGuiListBeanBaseResponse) {
                // instance is already set, because onCreate assigns it before fetchStartupData is
                // called.
                AppGuiSPUtil.saveData(getInstance(),appGuiListBeanBaseResponse.getData());
            }
        });

        /******************获取应用引导数据end******************/
    }

    private void initPush()
    {
        //umeng
        MobclickAgent.setDebugMode(isDebugMode());
        // Umeng is initialised with the app id, the install channel and the message secret, before
        // the push agent is used.
        UMConfigure.init(this, RunTimeConstant.UMENG_APPID, ChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE,
                RunTimeConstant.UMENG_MESSAGE_SECRET);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificationPlaySound(1);
        mPushAgent.setNotificationPlaySound(0);
        // Notification lights and vibration are turned off for incoming push messages.
        mPushAgent.setNotificationPlayLights(0);
        mPushAgent.setNotificationPlayVibrate(0);

        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                try
                {
                    String url = "";

                    // The custom field of the message is parsed into a PushBean. A non-empty url
                    // goes to ModularJumpUtil; otherwise a non-empty h5_url opens
                    // CommonWebViewActivity; if both are empty, nothing opens. If no bean is
                    // parsed, modularJump gets an empty url. Example: url empty and h5_url set
                    // opens the web page.
                    PushBean pushBean= JsonConverter.parseObjectFromJsonString(uMessage.custom,PushBean.class);

                    if (pushBean!=null) {
                        if (TextUtils.isEmpty(pushBean.getUrl())) {
                            if (!TextUtils.isEmpty(pushBean.getH5_url())) {
                                Intent intent = new Intent();
                                intent.setClass(context, CommonWebViewActivity.class);
                                // The context given here need not be an Activity, and starting an
                                // activity from a non-Activity context needs
                                // FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("url", pushBean.getH5_url());
                                context.startActivity(intent);
                            }
                        } else {
                            url = pushBean.getUrl();
                            ModularJumpUtil.modularJump(context, url);
                        }
                    } else {
                        ModularJumpUtil.modularJump(context, url);
                    }

                    if (pushBean!=null) {
                        // A click report with the bean's extra is sent only when a bean was
                        // parsed, and only after navigation has been attempted.
                        NotificationCommonBiz.getInstance(context.getApplicationContext()).sendNotifyPushClick(pushBean.getExtra());
                    }

                }
                catch(Exception e)
                {
                    // Any exception, from parsing through starting the activity, is logged, and
                    // the click is not handled any further.
                    Log.e("applycount error", e.toString());
                }
            }

            @Override
            public void dismissNotification(Context context, UMessage uMessage) {

                super.dismissNotification(context, uMessage);
            }
        });

        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // The device token is saved locally first and then uploaded to the server.
                AppInfoSPUtil.saveDeviceToken(appContext, deviceToken);

                (integratedServiceBiz != null ? integratedServiceBiz : new IntegratedServiceBiz(appContext)).uploadPushToken(deviceToken);

                JLog.e("deviceToken", deviceToken);

            }

            @Override
            public void onFailure(String s, String s1) {
                // A registration failure is only logged; no retry is made here.
                JLog.e("umeng register error:"+s, s1);
            }
        });

        //华为SDK通道注册
        HuaWeiRegister.register(this);
        //小米SDK注册
        MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }


    /**
     * 判断是否是调试模式
     *
     * @return boolean
     */
    private boolean isDebugMode() {
        // Reads a boolean DEBUG entry from the manifest meta-data. A missing package, missing
        // meta-data or missing key all give false.
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (ai != null && ai.metaData != null) {
            return ai.metaData.getBoolean("DEBUG", false);
        }

        return false;
    }


    private void initImageLoaders() {
        // Universal Image Loader gets a 10 MB LRU memory cache, a 100 MB disk cache capped at 2000
        // files, and file names hashed from the URL.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()/*设置不允许相同图片的多个尺寸缓存至内存，保证同一张图片只占用一个位*/
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))/*直接设置缓存大小*/
                .memoryCacheSize(10 * 1024 * 1024)/*直接设置缓存大小*/
                .memoryCacheSizePercentage(13)/*设置可以分配给内存缓存的可用应用程序内存的百分比*/
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheFileCount(2000)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDecoder(new BaseImageDecoder(true))
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);

        // Fresco gets its own 10 MB disk cache in a "frescoCache" folder under the external cache
        // directory.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setMaxCacheSize(10 * 1024 * 1024)
                .setBaseDirectoryPath(getExternalCacheDir())
                .setBaseDirectoryName("frescoCache")
                .build();

        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(this)
                .setMainDiskCacheConfig(diskCacheConfig)/*缓存图片基路径*/
                .setBitmapsConfig(Bitmap.Config.RGB_565)/*设置图片解码格式*/
                .setDownsampleEnabled(true)
                .build();

        Fresco.initialize(this, imagePipelineConfig);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        if (!"beta_test".equals("wjkj_guanfang") && !"wjkj_beta_test".equals("wjkj_guanfang")) {
            RunTimeConstant.HOST = "https://api.homeapp.example/";
        } else {
            RunTimeConstant.HOST = "https://api1.homeapp.example/";
        }

        // appContext and instance are assigned before any init step that reads them.
        appContext=this;

        instance=this;

        MultiDex.install(this);
        JLog.init(this);

        RunTimeConstant.init(this);

        locationService = new LocationService(getApplicationContext());

        // initPush runs before fetchStartupData, which assigns integratedServiceBiz; a register
        // onSuccess that arrives before then, or in a ":channel" or ":remote" process, finds the
        // field null and uses a new IntegratedServiceBiz instead.
        initPush();
        initImageLoaders();

        initAnalytics();
        // onCreate runs before any activity of the process is created, so both counters start from
        // zero.
        registerActivityLifecycleCallbacks(this);

        // Push, image loading and analytics are set up in every process. The startup fetches run
        // only when the process name ends with neither ":channel" nor ":remote".
        if (!AppUtil.getCurrentProcessName(this).endsWith(":channel") && !AppUtil.getCurrentProcessName(this).endsWith(":remote")) {
            fetchStartupData();
        }
    }
}
