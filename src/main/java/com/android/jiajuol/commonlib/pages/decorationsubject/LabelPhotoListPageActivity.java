/*
 * Hosts LabelPhotoListPageFragment under a header with a back button, passing on the "key" and
 * "id" extras it was started with. startActivity builds the launching intent, and onCreate reads
 * those extras and adds the fragment before setting up the header.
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

public class LabelPhotoListPageActivity extends BaseActivity {

  private FragmentManager fragmentManager;
  private String key;
  private String id;
  private HeadView mHeadView;

  private void initHead() {
    mHeadView = (HeadView) findViewById(R.id.head_view);
    mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
    mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
    // The gray back icon is used only for the "zxtk" and "zxsj" app names; every other app gets
    // the white one.
    int backId =
        (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) ? R.drawable.back_gray
            : R.drawable.back_white;
    mHeadView.setLeftBtn(backId, new HeadView.OnButtonClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    mHeadView.setTitle("图库");
  }

  private void initViews() {
    // Expects the "key" and "id" extras that startActivity puts on the intent.
    Bundle mBundle = getIntent().getExtras();
    key = mBundle.getString("key");
    id = mBundle.getString("id");
    showFragment();
    initHead();
  }

  private void showFragment() {
    fragmentManager = getSupportFragmentManager();
    // After recreation the fragment restored under this tag is reused, so a second copy is never
    // stacked on top.
    if (fragmentManager.findFragmentByTag("homePageFragment") != null) {
      return;
    }
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    LabelPhotoListPageFragment fragment = new LabelPhotoListPageFragment();
    Bundle args = new Bundle();
    args.putString("key", key);
    args.putString("id", id);
    fragment.setArguments(args);
    // The fragment is added only when no restored copy exists under the same tag.
    transaction.add(R.id.main_content, fragment, "homePageFragment");
    transaction.show(fragment);
    transaction.commit();
  }

  public static void startActivity(Context context, String key, String id) {
    Intent intent = new Intent(context, LabelPhotoListPageActivity.class);
    intent.putExtra("key", key);
    intent.putExtra("id", id);
    context.startActivity(intent);
  }

  public HeadView getHead() {
    return mHeadView;
  }

  @Override protected String getPageId() {
    return null;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_fragment);
    setStatusBar(RunTimeConstant.HEADBGCOLOR);
    initViews();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }
}
