/*
 * Hosts a LikeUserFragment for one subject id, under a header whose back button finishes the
 * activity. startActivity passes the id as the "subjectId" extra, and initViews reads it and
 * forwards it to the fragment in its arguments. The activity therefore expects to be opened with
 * that extra present.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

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

public class LikeUserActivity extends BaseActivity {

    private HeadView mHeadView;
    private FragmentManager fragmentManager;

    private int fragID = 0;
    private String mID;

    /**
     * The entry point to use, because initViews reads this extra and needs the extras bundle to
     * exist.
     */
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, LikeUserActivity.class);
        intent.putExtra("subjectId", id);
        context.startActivity(intent);
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setTitle("收藏的人");
        int leftBackResId = R.drawable.back_white;
        // When APP_NAME matches either of these two names, a gray back icon replaces the white
        // one.
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            leftBackResId = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(leftBackResId, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_fragment);
        // The status bar uses the same color as the header.
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        initViews();
    }

    private void initViews() {
        // The id is read before showFragment so that the fragment's arguments carry it.
        mID = getIntent().getExtras().getString("subjectId");
        showFragment();
        initHead();
    }

    private void showFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // fragID is never changed here; the fragment is added only when none with this tag
        // exists, so a restored fragment is reused on recreation.
        if (fragID == 0 && fragmentManager.findFragmentByTag("homePageFragment") == null) {
            LikeUserFragment userFragment = new LikeUserFragment();
            Bundle bundle = new Bundle();
            bundle.putString("subjectId", mID);
            userFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.main_content, userFragment, "homePageFragment");
            fragmentTransaction.show(userFragment);
        }
        // The transaction is committed even when nothing was added.
        fragmentTransaction.commit();
    }

    @Override
    protected String getPageId() {
        return "details_case_user_list";
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public HeadView getHead() {
        return mHeadView;
    }
}
