/*
 * Binds a list of push messages to rows of the notification layout for an Android list view. The
 * list is stored as passed, not copied, so the caller's later changes show after the adapter is
 * told its data changed. getView inflates a row only when none is recycled and caches its child
 * views in a ViewHolder kept as the row's tag. Each bind then reads the message's type, viewed
 * flag, text and date.
 */
package com.android.jiajuol.commonlib.pages.push.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.biz.dtos.PushMessage;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

    List<PushMessage> messages;

    public NotificationListAdapter(List<PushMessage> messages) {
        this.messages = messages;
    }

    public int getCount() {
        return messages.size();
    }
    public PushMessage getItem(int position) {
        return messages.get(position);
    }
    /**
     * The position doubles as the id, so ids follow the row's place in the list rather than the
     * message itself.
     */
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder is read
        // back from the tag set on first inflation.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_4_notification, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PushMessage item = getItem(position);

        // When a recycled view carries no tag or the item is null, the row is returned with
        // whatever it showed before.
        if (holder != null && item != null) {
            // A type of "1" picks the photo icon; any other value, including null, picks the case
            // icon.
            holder.ivMsgType.setImageResource("1".equals(item.getType()) ? R.mipmap.ic_notification_photo : R.mipmap.ic_notification_case);

            // The red dot shows only when is_view equals "0"; any other value, including null,
            // hides it.
            holder.redDot.setVisibility("0".equals(item.getIs_view()) ? View.VISIBLE : View.GONE);
            holder.tvNotificationContent.setText(item.getInfo());
            holder.tvNotificationDate.setText(item.getAdd_date());
        }
        return view;
    }

    public static class ViewHolder {
        public View rootView;
        public ImageView ivMsgType;
        public View redDot;
        public TextView tvNotificationDate;
        public TextView tvNotificationContent;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivMsgType = (ImageView) rootView.findViewById(R.id.iv_msg_type);
            this.redDot = rootView.findViewById(R.id.red_dot);
            this.tvNotificationDate = (TextView) rootView.findViewById(R.id.tv_notification_date);
            this.tvNotificationContent = (TextView) rootView.findViewById(R.id.tv_notification_content);
        }

    }


}
