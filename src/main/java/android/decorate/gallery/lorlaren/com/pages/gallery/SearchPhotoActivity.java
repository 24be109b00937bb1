/*
 * Fills in two overrides of the shared photo search screen: this app's own layout, and an adapter
 * built over the inherited searchGalleryPhotos list.
 */
package android.decorate.gallery.lorlaren.com.pages.gallery;

import android.decorate.gallery.lorlaren.com.R;

import com.android.jiajuol.commonlib.pages.adapter.GalleryLibraryPhotoBaseAdapter;
import com.android.jiajuol.commonlib.pages.search.SearchPhotoBaseActivity;

/**
 * 图片搜索页
 */
public class SearchPhotoActivity extends SearchPhotoBaseActivity {

    @Override
    protected int getContentViewID() {
        return R.layout.activity_search_photo;
    }

    @Override
    protected void initGalleryLibraryAdapter() {
        searchGalleryAdapter = new GalleryLibraryPhotoBaseAdapter(this, searchGalleryPhotos);
    }
}
