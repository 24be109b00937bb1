/*
 * Sends the user onward from the advert screen, either to a detail web page after logging an
 * "ad_detail" analytics action or to the main screen. Both paths finish this activity.
 */
package android.decorate.gallery.lorlaren.com.pages;

import android.content.Intent;

import com.android.jiajuol.commonlib.pages.AdvertBaseWebView;
import com.lorlaren.analyticslib.AnalyzeAgent;

public class AdvertWebView extends AdvertBaseWebView {
    @Override
    public void goDetailWebView(String url) {
        AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "ad_detail");
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }

    @Override
    public void goMian() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
