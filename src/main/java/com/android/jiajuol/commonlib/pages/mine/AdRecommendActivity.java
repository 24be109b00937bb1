/*
 * Hosts a single recommendation-list fragment under a header bar. onCreate sets the layout and
 * status bar color, then adds the fragment into main_content, and only after that sets up the
 * header, whose back button finishes the activity. The fragment is added under the tag
 * "homePageFragment", and if a fragment with that tag already exists, for example one restored by
 * the fragment manager, no second copy is added. The static startActivity is the entry point and
 * passes no extras.
 */
package com.android.jiajuol.commonlib.pages.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

public class AdRecommendActivity extends BaseActivity {

    private HeadView mHeadView;

    private FragmentManager fragmentManager;
    /**
     * Chooses which fragment showFragment adds; only 0 has a case, and nothing here changes it.
     */
    private int fragID = 0;
    private void initHead() {
        JLog.v(TAG, "initHead");
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setTitle("\u7cbe\u54c1\u63a8\u8350");
        int back = R.drawable.back_white;
        // These two app names get the gray back icon; every other app gets the white one.
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            back = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(back, new HeadView.OnButtonClickListener() {
            public void onClick(View view) {
                AdRecommendActivity.this.finish();
            }
        });
    }

    private void initViews() {
        getIntent().getExtras();
        showFragment();
        initHead();
    }
    private void showFragment() {
        fragmentManager = this.getSupportFragmentManager();
        // Prevents stacking a second list on top of a restored fragment with the same tag.
        if (fragmentManager.findFragmentByTag("homePageFragment") != null) {
            return;
        }
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        switch (fragID) {
            case 0:
                AdRecommendFragment adRecommendFragment = new AdRecommendFragment();
                Bundle b = new Bundle();
                adRecommendFragment.setArguments(b);
                fTransaction.add(R.id.main_content, adRecommendFragment, "homePageFragment");
                fTransaction.show(adRecommendFragment);
                break;
        }
        // commit is asynchronous, so the fragment attaches after this method returns.
        fTransaction.commit();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AdRecommendActivity.class);
        context.startActivity(intent);
    }

    public HeadView getHead() {
        return this.mHeadView;
    }
    @Override
    protected String getPageId() {
        return "details_case_user_list";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_fragment);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        // Must follow setContentView, because initViews looks up head_view and the main_content
        // container in that layout.
        initViews();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
}
