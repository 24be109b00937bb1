/*
 * Supplies one tag_single_item view per string and shows the string in tv_tag. Count and item come
 * straight from the held list, and each item's id is its position.
 */
package com.android.jiajuol.commonlib.pages.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;

import java.util.List;

/**
 * Hot search words, one word per grid cell.
 */
public class KeyWordAdapter extends BaseAdapter {

    private List<String> keyWords;
    private LayoutInflater inflater;

    public KeyWordAdapter(Activity activity, List<String> keyWords) {
        // The caller's list is kept, not copied, so after changing it call notifyDataSetChanged.
        this.keyWords = keyWords;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return keyWords.size();
    }

    @Override
    public Object getItem(int position) {
        return keyWords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing view is inflated; a recycled one keeps its layout and just gets new text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tag_single_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_tag)).setText(keyWords.get(position));
        return convertView;
    }
}
