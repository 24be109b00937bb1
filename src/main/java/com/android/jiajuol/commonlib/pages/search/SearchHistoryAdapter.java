/*
 * Shows saved search keywords in a list, one row per string. The keyword list is stored as passed,
 * not copied, and the inflater is built once from the activity given to the constructor. getView
 * reuses recycled rows by reading back the ViewHolder stored as their tag, and sets the row text
 * to the keyword at that position.
 */
package com.android.jiajuol.commonlib.pages.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter
{
    private List<String> historyKeyWords;

    private Activity activity;
    private final LayoutInflater inflater;

    public SearchHistoryAdapter(Activity activity, List<String> historyKeyWords)
    {
        this.activity = activity;
        this.historyKeyWords = historyKeyWords;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount()
    {
        return historyKeyWords.size();
    }

    @Override
    public Object getItem(int position)
    {
        // The returned item is the keyword string itself.
        return historyKeyWords.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids change when keywords are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View row = null;
        String keyword = historyKeyWords.get(position);
        // A new row is inflated only when none is recycled, and its two child views are looked up
        // once and cached in the holder.
        if (convertView == null)
        {
            holder = new ViewHolder();
            row = inflater.inflate(R.layout.list_item_4_historykeyword, null);

            holder.searchHistoryIcon = (ImageView) row
                    .findViewById(R.id.search_history_icon);
            holder.searchHistoryWord = (TextView) row
                    .findViewById(R.id.search_history_word);
            row.setTag(holder);
        } else
        {
            row = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the text is set on each bind; the icon keeps whatever the layout gives it.
        holder.searchHistoryWord.setText(keyword);
        return row;
    }

    private class ViewHolder
    {
        ImageView searchHistoryIcon;
        TextView searchHistoryWord;
    }

}
