/*
 * Base screen for a swipeable image guide: an inner adapter fills a ViewPager with one full-size
 * image for each resource id that a subclass returns from initImgs, and a CircleIndicator follows
 * the pages. A touch listener and a page-change listener share currentIndex and lastX to detect a
 * left swipe of more than 100 pixels on the page at index 2, and that swipe hands control to the
 * subclass's toMainPage. The app's version name is read at creation so a subclass can later store
 * it with setVersion.
 */
package com.android.jiajuol.commonlib.pages;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;

import me.relex.circleindicator.CircleIndicator;

public abstract class GuideBaseActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {

    private ViewPager vp;
    /**
     * Version name of the installed package; stays null if the package lookup throws.
     */
    String appVersion;
    /**
     * X position of the last ACTION_DOWN in view pixels, used as the start point of a swipe.
     */
    private int lastX = 0;
    private int currentIndex = 0;
    CircleIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        vp = (ViewPager) this.findViewById(R.id.guide_pager);
        vp.setAdapter(new Myviewpager());
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(vp);
        vp.setOnTouchListener(this);
        vp.setOnPageChangeListener(this);
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
    }

    /**
     * Drawable resource ids, one per guide page; read once when the adapter is built, so the array
     * length fixes the page count.
     */
    protected abstract int[] initImgs();

    // 在第三页继续向左滑动时调用
    protected abstract void toMainPage();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point and lastX is not updated on move, so a
                // finger that went down at x=400 passes once x drops below 300, and on the page at
                // index 2 every further move event calls toMainPage again.
                if ((lastX - event.getX()) > 100) {
                    if (currentIndex == 2) {
                        toMainPage();
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event to the ViewPager, so normal paging still happens.
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        currentIndex = index;
        // The dot indicator is hidden on the page at index 2 and shown on every other page.
        indicator.setVisibility(index == 2 ? View.GONE : View.VISIBLE);
    }

    class Myviewpager extends PagerAdapter {

        int imgs[] = initImgs();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(GuideBaseActivity.this, R.layout.view_guide_pager, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.guide_imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            TextView textView = (TextView) view.findViewById(R.id.guide_button);
            imageView.setImageResource(imgs[position]);

            // Only the last page, index imgs.length - 1, shows the button text view.
            textView.setVisibility(position == imgs.length - 1 ? View.VISIBLE : View.GONE);

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //修改存储版本号
    protected void setVersion() {
        // Stores appVersion under the key "versioncode" in the preferences file of the same name,
        // which StartUpBaseActivity reads back as oldVersion; commit writes synchronously.
        SharedPreferences mSharedPreferences = getSharedPreferences("versioncode", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("versioncode", appVersion);
        editor.commit();
    }

}
