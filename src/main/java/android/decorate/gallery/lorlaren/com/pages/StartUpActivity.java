/*
 * Splash screen built on a shared start-up base class, which it supplies with its layout and view
 * ids. It swaps the logo image when isZyb is set. On goMain it routes to the guide, an advert page
 * or the main screen, and each route finishes this activity so back never returns to the splash.
 */
package android.decorate.gallery.lorlaren.com.pages;

import android.content.Intent;
import android.decorate.gallery.lorlaren.com.R;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.jiajuol.commonlib.pages.StartUpBaseActivity;
import com.android.jiajuol.commonlib.util.AppGuiSPUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

/**
 * 欢迎准备页面
 * 欢迎页面启动图片
 */
public class StartUpActivity extends StartUpBaseActivity {

    public void goNextPage() {
        Intent intent = new Intent();
        // isToAdvert, dTime and url are inherited from the base class; the advert page receives
        // the duration and URL as extras.
        if (isToAdvert){
            intent.putExtra("durationTime", dTime);
            intent.putExtra("url", url);
            intent.setClass(this, AdvertWebView.class);
        }else {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.start_up;
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected int getRelativeStartUp() {
        return R.id.startLogo;
    }

    @Override
    protected int getStartUpLogoImageViewID() {
        return R.id.startup_logo;
    }

    @Override
    protected int getStartUpWJKJLogoResourceID() {
        return R.mipmap.start_icon_wjkj;
    }

    @Override
    protected void goMain() {
        //进入App导航页
        Intent gotoMainIntent = new Intent();
        // The guide opens only when getFinishGuide is false and getSkipTime is true; every other
        // combination goes through goNextPage.
        if (AppGuiSPUtil.getFinishGuide(StartUpActivity.this)
                || !AppGuiSPUtil.getSkipTime(StartUpActivity.this)) {
            //如果不是第一次进入应用页面，则进入配置好的统一导航页中
            goNextPage();
        } else {
            //如果是第一次进入应用页面，则进入Guild第一个页面
            gotoMainIntent.setClass(StartUpActivity.this, AppGuideStepsPageActivity.class);
            startActivity(gotoMainIntent);
            finish();
        }
    }

    @Override
    protected void setStartUpView(RelativeLayout startUpView) {
        ImageView startUpImageView = (ImageView) findViewById(getStartUpLogoImageViewID());
        // When the flag is off, the logo from the layout stays unchanged.
        if (RunTimeConstant.isZyb) {
            startUpImageView.setImageResource(getStartUpWJKJLogoResourceID());
        }
    }
}
