package android.decorate.gallery.lorlaren.com.pages.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.jiajuol.commonlib.util.DensityUtil;

/**
 * Adds 15dp gaps to RecyclerView items according to whether their layout position is odd or even.
 * Position 0 gets no offset. Other even positions get right and bottom gaps. Odd positions get
 * left, right and bottom gaps.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingDecoration(Context context) {
        this.spacing = DensityUtil.dp2px(context, 15f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Example: position 0 keeps a zero rect. Position 1 is odd and gets (15dp, 0, 15dp, 15dp).
        // Position 2 is even and gets (0, 0, 15dp, 15dp).
        if (parent.getChildLayoutPosition(view) == 0) return;
        if (parent.getChildLayoutPosition(view) % 2 == 0) {
            outRect.set(0, 0, spacing, spacing);
        } else {
            outRect.set(spacing, 0,spacing, spacing);
        }
    }
}
