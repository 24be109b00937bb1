/*
 * Ends the onboarding guide by opening the main screen with the guide's enter and exit animations,
 * then finishes itself so that back does not return to the guide.
 */
package android.decorate.gallery.lorlaren.com.pages;

import android.content.Intent;
import android.decorate.gallery.lorlaren.com.R;

import com.android.jiajuol.commonlib.pages.appGuide.AppGuideStepsPageBaseActivity;

/**
 * 引导页面
 */
public class AppGuideStepsPageActivity extends AppGuideStepsPageBaseActivity {

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    protected void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // overridePendingTransition has to follow startActivity to apply to that transition.
        overridePendingTransition(R.anim.guide_animin, R.anim.guide_animexit);
        this.finish();
    }
}
