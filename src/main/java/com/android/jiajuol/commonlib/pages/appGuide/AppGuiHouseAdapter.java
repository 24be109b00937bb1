/*
 * Binds named choices into grid cells that each show one text label; the guide pages use it for
 * house types and decoration levels. A cell's look depends only on whether its position equals
 * selectID. The selected cell gets the orange rounded background and orange text, and the others
 * get the gray background and gray text. Pages call setSelectID on a tap and can read the value
 * back through getSelectID.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.adapter.BaseAdapter;

public class AppGuiHouseAdapter extends BaseAdapter<AppGuiListBean.EngineerStageBean> {

    /**
     * Holds a position, with -1 meaning nothing is selected.
     */
    private int selectID = -1;
    private int column = 3;


    public AppGuiHouseAdapter(Context context, int column) {
        super(context);
        this.column = column;
    }

    @Override
    protected BaseDataViewHolder getDataViewHolder(View rootview) {
        return new DataViewHolder(rootview);
    }

    @Override
    protected int getDataViewLayout() {
        return R.layout.item_app_gui_house;
    }


    public int getSelectID() {
        return selectID;
    }

    @Override
    protected void initDataView(BaseDataViewHolder holder, final int position) {
        DataViewHolder dataHolder = (DataViewHolder) holder;
        final AppGuiListBean.EngineerStageBean bean = datas.get(position);


        dataHolder.tv_value.setText(bean.getName());
        // Each branch sets both the background and the text color, so a reused cell never keeps a
        // previous cell's styling.
        if (selectID == position) {
            dataHolder.tv_value.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shap_round_orange));
            dataHolder.tv_value.setTextColor(context.getResources().getColor(R.color.color_ed5d36));
        } else {
            dataHolder.tv_value.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shap_round_gray));
            dataHolder.tv_value.setTextColor(context.getResources().getColor(R.color.color_9d9d9d));
        }


    }
    public static class DataViewHolder extends BaseDataViewHolder {
        public View rootView;
        private RelativeLayout rl_case;
        private TextView tv_value;

        public DataViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            rl_case = (RelativeLayout) rootView.findViewById(R.id.rl_case);
            tv_value = (TextView) rootView.findViewById(R.id.tv_value);
        }

    }
    /**
     * Notifying after the change lets the previously selected cell lose its highlight as well as
     * the new one gain it.
     */
    public void setSelectID(int selectID) {
        this.selectID = selectID;
        notifyDataSetChanged();
    }

}
