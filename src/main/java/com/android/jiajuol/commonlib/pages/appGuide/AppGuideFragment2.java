/*
 * Guide page for house types, shown in a grid built with a column count of 3, with the rl_edit
 * block hidden. A tap highlights the cell, saves the chosen id through AppGuiSPUtil, copies the id
 * and name into the host activity's guide answers, and jumps to the next page at once. The host
 * must be an AppGuideStepsPageBaseActivity whose list data is already loaded when initView runs.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.util.AppGuiSPUtil;

/**
 * 房间类型
 */
public class AppGuideFragment2 extends AppBaseFragment {

    private GridView gridView;
    private EditText et_area;
    private AppGuiHouseAdapter adapter;
    private boolean isCanJump = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_guide3;
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    protected void initView(View parent) {
        isCanJump = true;
        et_area = (EditText) parent.findViewById(R.id.et_area);
        gridView = (GridView) parent.findViewById(R.id.list);
        adapter = new AppGuiHouseAdapter(mContext, 3);
        gridView.setAdapter(adapter);
        adapter.addItem(((AppGuideStepsPageBaseActivity)getActivity()).getGuiListBean().getHouse_types());
        RelativeLayout rl_edit = (RelativeLayout) parent.findViewById(R.id.rl_edit);
        // Set to GONE, so the block takes no space and gets no input while this page is shown.
        rl_edit.setVisibility(View.GONE);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectID(position);
                // Each tap overwrites the saved id, so the last cell tapped wins.
                AppGuiSPUtil.saveHouseTypeID(getContext(), adapter.getItem(position).getId() + "");
                ((AppGuideStepsPageBaseActivity)getActivity()).getGuiBean().setHouse_type_id(adapter.getItem(position).getId());
                ((AppGuideStepsPageBaseActivity)getActivity()).getGuiBean().setHouse_type_name(adapter.getItem(position).getName());
                ((AppGuideStepsPageBaseActivity)getActivity()).jumpNextPage();
            }
        });
    }

}
