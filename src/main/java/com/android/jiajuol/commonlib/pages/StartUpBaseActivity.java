/*
 * Base splash screen that fades in a layout supplied by the subclass for two seconds and then
 * calls the subclass's goMain. While the fade runs, it reads the stored version name and a cached
 * start-up ad, fetching a new ad when the cache is unusable, and puts the results in protected
 * fields for subclasses. A window ad is also requested, with an empty callback.
 */
package com.android.jiajuol.commonlib.pages;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.biz.dtos.AdvertData;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;

public abstract class StartUpBaseActivity extends BaseActivity {

    /**
     * Version name last saved by GuideBaseActivity.setVersion; null when none has been stored.
     */
    protected String oldVersion;

    /**
     * Set to true only when an ad passes the checks in fetchFirstHtml, either from the cache or
     * inside the fetch callback.
     */
    protected Boolean isToAdvert = false;

    protected String url;

    /**
     * Display length exactly as the ad data gives it, kept as a string.
     */
    protected String dTime;

    protected String appUrl;

    SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
        mSharedPreferences = getSharedPreferences("versioncode", MODE_PRIVATE);
        //已保存的版本号
        oldVersion = mSharedPreferences.getString("versioncode", null);
        startAnim();
        //获取启动页广告
        fetchFirstHtml();
        //打开页广告
        fetchWindowAd();
    }

    //获取启动页广告
    private void fetchFirstHtml() {
        AdvertData buf_ad = AppInfoSPUtil.getStartingAD(getApplicationContext());
        // An ad is usable when it has a URL and a length and the current time in epoch seconds
        // lies strictly between begin and end; with begin 100 and end 200, a clock of 150 seconds
        // passes and 200 does not.
        if (buf_ad != null && buf_ad.getH5_url() != null && buf_ad.getTime_length() != null
                && Long.parseLong(buf_ad.getEnd()) > System.currentTimeMillis() / 1000
                && Long.parseLong(buf_ad.getBegin()) < System.currentTimeMillis() / 1000) {
            isToAdvert = true;
            dTime = buf_ad.getTime_length();
            url = buf_ad.getH5_url();
        } else {
            // The fetch runs only when the cache is unusable; its callback reads the cache again
            // and applies the same checks before setting the fields.
            new IntegratedServiceBiz(getApplicationContext()).fetchStartingAD(new Runnable() {
                @Override
                public void run() {
                    AdvertData ad = AppInfoSPUtil.getStartingAD(getApplicationContext());
                    if (ad != null && ad.getH5_url() != null && ad.getTime_length() != null
                            && Long.parseLong(ad.getEnd()) > System.currentTimeMillis() / 1000
                            && Long.parseLong(ad.getBegin()) < System.currentTimeMillis() / 1000) {
                        isToAdvert = true;
                        dTime = ad.getTime_length();
                        url = ad.getH5_url();
                    }
                }
            });
        }
    }

    private void fetchWindowAd() {
        new IntegratedServiceBiz(getApplicationContext()).fetchWindowAD(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 动画
     */
    private void startAnim() {
        // 从控件的方法里 找到启动页布局
        RelativeLayout relativeLayoutStartLogo = (RelativeLayout) findViewById(getRelativeStartUp());
        setStartUpView(relativeLayoutStartLogo);
        // 渐变展示启动页
        AlphaAnimation aa_logo = new AlphaAnimation(0.1f, 1.0f);
        // A 2000 ms fade from 10% to full opacity; its end is the only place this class calls
        // goMain.
        aa_logo.setDuration(2000);
        relativeLayoutStartLogo.startAnimation(aa_logo);
        aa_logo.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                goMain();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    protected abstract int getContentViewID();

    protected abstract void setStartUpView(RelativeLayout layout);

    protected abstract int getStartUpWJKJLogoResourceID();

    protected abstract int getRelativeStartUp();

    protected abstract int getStartUpLogoImageViewID();

    protected abstract void goMain();


}
