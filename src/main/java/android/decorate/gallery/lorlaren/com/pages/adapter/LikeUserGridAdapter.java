/*
 * Feeds a grid of liked-user avatars and shows at most eight users from the supplied list. getView
 * reuses row views through a ViewHolder and loads each avatar with Universal Image Loader, using
 * rounded options built once in the constructor. It also tags both the row and the avatar with the
 * user's id and nickname.
 */
package android.decorate.gallery.lorlaren.com.pages.adapter;

import android.content.Context;
import android.decorate.gallery.lorlaren.com.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class LikeUserGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    /**
     * Only the reference is stored, so changes to the caller's list appear once the adapter is
     * notified.
     */
    List<LikeUserList> users;
    DisplayImageOptions displayOptions;

    public LikeUserGridAdapter(Context context, List<LikeUserList> users) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.users = users;
        this.context = context;

        // The default logo is shown while loading, for an empty URI and on failure.
        // RoundedBitmapDisplayer(100) rounds the corners with a 100 px radius.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_logo)
                .showImageForEmptyUri(R.mipmap.default_logo)
                .showImageOnFail(R.mipmap.default_logo)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(100))//设置为圆角
                .build();
    }

    @Override
    public int getCount() {
        // Caps the grid at eight: 5 users give 5 cells, and 12 users give 8.
        if (users.size() <= 8) {
            return users.size();
        }
        return 8;
    }

    @Override
    public Object getItem(int position) {
        return this.users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated, and its holder stored as the plain tag, only when no view is offered
        // for reuse; a reused row gets its holder back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_user_like_img, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.user_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LikeUserList user = users.get(position);
        // Keyed tags put the user's id and nickname on both the row and the avatar, so a handler
        // on either view can tell which user it belongs to without the position.
        convertView.setTag(R.id.tag_first, user.getUser_base_id());
        convertView.setTag(R.id.tag_second, user.getUser_nickname());
        holder.avatar.setTag(R.id.tag_first, user.getUser_base_id());
        holder.avatar.setTag(R.id.tag_second, user.getUser_nickname());

        ImageLoader.getInstance().displayImage(user.getUser_imgfile(), holder.avatar, displayOptions);
        return convertView;
    }

    public class ViewHolder {
        ImageView avatar;
    }
}
