/*
 * Binds a Photo to a banner page that shows an image with 8dp rounded corners, a loading
 * placeholder and an ad tag. initView looks up both views and attaches the drawee hierarchy.
 * updateUI casts the data to Photo and passes it to bindPhoto. When the is_ad value is null, the
 * large photo image is shown and the tag is hidden. Any non-null value shows the url image and the
 * tag.
 */
package android.decorate.gallery.lorlaren.com.pages.views;

import android.content.Context;
import android.decorate.gallery.lorlaren.com.R;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.jiajuol.commonlib.biz.dtos.Photo;
import com.android.jiajuol.commonlib.pages.views.banner.holder.Holder;
import com.android.jiajuol.commonlib.util.DensityUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class GalleryBannerHolder extends Holder {
    private SimpleDraweeView imageView;
    private GenericDraweeHierarchy hierarchy;
    private int cornerRadius;
    private TextView adTag;
    
    public GalleryBannerHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_gallery_banner);
        adTag = (TextView) itemView.findViewById(R.id.tv_gallery_banner_ad);

        // The hierarchy is built only while the field is null, so later initView calls on the same
        // holder reuse it.
        if (null == hierarchy) {
            Context context = itemView.getContext();
            cornerRadius = DensityUtil.dp2px(itemView.getContext(), 8f);
            hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                            .setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.shape_photo_square_loading))
                            .setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                            .build();
        }
        imageView.setHierarchy(hierarchy);
    }

    @Override
    public void updateUI(Object data) {
        // Any data that is not a Photo fails this cast with a ClassCastException.
        bindPhoto((Photo) data);
    }

    public void bindPhoto(Photo photo) {
        // Only null counts as "not an ad"; any value at all, even a false-looking one, takes the
        // ad branch.
        if (photo.getIs_ad() == null){
            if (!TextUtils.isEmpty(photo.getPhoto_img_l())){
                imageView.setImageURI(Uri.parse(photo.getPhoto_img_l()));
            } else {
                // The cast selects the Uri overload. Passing null clears the image, so a reused
                // page does not keep its previous picture when the link is empty.
                imageView.setImageURI((Uri) null);
            }
            adTag.setVisibility(View.GONE);
        }else {
            if (!TextUtils.isEmpty(photo.getUrl())){
                imageView.setImageURI(Uri.parse(photo.getUrl()));
            } else {
                imageView.setImageURI((Uri) null);
            }
            // The tag is set on both branches, so a reused page never keeps the visibility from
            // its last binding.
            adTag.setVisibility(View.VISIBLE);
        }
    }
}
