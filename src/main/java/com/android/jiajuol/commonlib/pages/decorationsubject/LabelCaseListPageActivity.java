/*
 * Hosts a LabelCaseListPageFragment under a back-button header titled with the Chinese word for
 * "case". The launch intent's "key" and "id" extras are copied into the fragment's arguments. The
 * fragment is added under the "homePageFragment" tag only when none with that tag exists, so a
 * recreated activity, whose fragment manager restores the earlier instance, does not get a second
 * copy.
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
import com.android.jiajuol.commonlib.util.RunTimeConstant;

public class LabelCaseListPageActivity extends BaseActivity {
    private String id;
    private String key;

    private FragmentManager fragmentManager;

    private HeadView mHeadView;

    private void initHead() {
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        int backImgId = R.drawable.back_white;
        if (RunTimeConstant.APP_NAME.equals("zxtk") || (RunTimeConstant.APP_NAME.equals("zxsj"))) {
            backImgId = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(backImgId, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mHeadView.setTitle("案例");
    }

    /**
     * key and id must be read before showFragment, which copies them into the fragment's
     * arguments.
     */
    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        key = bundle.getString("key");
        id = bundle.getString("id");
        showFragment();
        initHead();
    }

    private void showFragment() {
        fragmentManager = getSupportFragmentManager();
        // A tagged fragment already present means the fragment manager restored it, so adding
        // another would stack two lists.
        if (fragmentManager.findFragmentByTag("homePageFragment") != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        LabelCaseListPageFragment hpFragment = new LabelCaseListPageFragment();

        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("id", id);
        hpFragment.setArguments(bundle);

        fragmentTransaction.add(R.id.main_content, hpFragment, "homePageFragment");
        fragmentTransaction.show(hpFragment);
        fragmentTransaction.commit();

    }

    //静态方法用于启动Activity
    public static void startActivity(Context context, String key, String id) {
        Intent intent;
        intent = new Intent(context, LabelCaseListPageActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_fragment);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        initViews();
    }

    /**
     * Returns null until onCreate has run initHead.
     */
    public HeadView getHead() {
        return mHeadView;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
