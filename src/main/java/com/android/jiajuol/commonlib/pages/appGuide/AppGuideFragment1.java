/*
 * First guide page, listing the host activity's house classes in a single-column ListView. A tap
 * highlights the row, stores the chosen id and name in the activity's guide answers through
 * getGuiBean, and moves straight to the next page, so there is no confirm step.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.jiajuol.commonlib.R;

public class AppGuideFragment1 extends AppBaseFragment {
    private ListView list;
    private AppGuiClassesAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_guide1;
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    protected void initView(View   parent) {
        list = (ListView) parent.findViewById(R.id.list);
        adapter = new AppGuiClassesAdapter(mContext);
        list.setAdapter(adapter);
        // The host must be an AppGuideStepsPageBaseActivity with its list data available when
        // initView runs; otherwise the cast or the getter call fails here.
        adapter.addItem(((AppGuideStepsPageBaseActivity)getActivity()).getGuiListBean().getHouse_classes());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectID(position);
                ((AppGuideStepsPageBaseActivity)getActivity()).getGuiBean().setHouse_class(adapter.getItem(position).getId());
                ((AppGuideStepsPageBaseActivity)getActivity()).getGuiBean().setHouse_class_name(adapter.getItem(position).getName());
                ((AppGuideStepsPageBaseActivity)getActivity()).jumpNextPage();
            }
        });

    }
}
