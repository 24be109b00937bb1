/*
 * Mine-page fragment whose other-user link opens OtherCollectionActivity, passing the user's id,
 * nickname and both image URLs as intent extras.
 */
package android.decorate.gallery.lorlaren.com.pages;

import android.content.Intent;
import android.decorate.gallery.lorlaren.com.pages.gallery.OtherCollectionActivity;

import com.android.jiajuol.commonlib.biz.dtos.UserInfo;
import com.android.jiajuol.commonlib.pages.mine.GalleryMineFragment;

public class TkNewMineFragment extends GalleryMineFragment {
    @Override
    public void goToOtherCollectionPage(UserInfo user) {
        // getActivity() supplies the context, so this only works while the fragment is attached.
        Intent intent = new Intent(getActivity(), OtherCollectionActivity.class);
        intent.putExtra("useid", user.getId());
        intent.putExtra("username", user.getNickname());
        intent.putExtra("user_url", user.getImgfile());
        intent.putExtra("user_url_L",user.getImgfilefull());
        startActivity(intent);
    }
}
