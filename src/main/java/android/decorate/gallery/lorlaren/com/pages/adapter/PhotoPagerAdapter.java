/*
 * Pages through a list of photos with one PhotoViewFragment per page. getItem builds each fragment
 * with its photo serialized to JSON under "image_data" and gives it this adapter. The adapter's
 * notify methods forward image clicks and exit-full-screen requests to the listener passed at
 * construction. setPrimaryItem records the fragment now shown, and getCurrentFragment returns it.
 */
package android.decorate.gallery.lorlaren.com.pages.adapter;

import android.content.Context;
import android.decorate.gallery.lorlaren.com.pages.PhotoViewFragment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.callbacks.ImageViewClickInterface;
import com.android.jiajuol.commonlib.util.JsonConverter;

import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    private List<Photo> photos;
    private Context context;
    ImageViewClickInterface listener;

    private PhotoViewFragment currentFragment;
    private int currentPosition;

    public PhotoPagerAdapter(FragmentManager fm, Context context, List<Photo> imageDatas, ImageViewClickInterface listener) {
        super(fm);
        this.photos = imageDatas;
        this.context = context;
        this.listener = listener;
    }

    public PhotoViewFragment getCurrentFragment() {
        // Null until the pager first calls setPrimaryItem.
        return currentFragment;
    }

    public void notifyImageClick() {
        listener.onGestureImageViewClick();
    }

    public void notifyExitFullScreen() {
        listener.onClickExitFullScreen();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. FragmentStatePagerAdapter can destroy a page and call
        // this again when that page comes back.
        PhotoViewFragment viewFragment = new PhotoViewFragment();
        viewFragment.setListener(this);

        Photo data = photos.get(position);
        // 生成参数，传递给fragment
        Bundle bundle = new Bundle();
        bundle.putString("image_data", JsonConverter.toJsonString(data));
        viewFragment.setArguments(bundle);
        return viewFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because getItem creates only PhotoViewFragment pages.
        this.currentFragment = (PhotoViewFragment) object;
        currentPosition = position;
    }
}
