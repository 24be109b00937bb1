/*
 * Hosts a single fragment under a title bar. loadExtras reads a title, a fragment id and a picture
 * id from the intent. setupFragment then adds a LikeUserFragment for that picture when the id is
 * 0, and initHead shows the title with a back button that finishes the activity.
 */
package android.decorate.gallery.lorlaren.com.pages.gallery;

import android.decorate.gallery.lorlaren.com.R;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

public class ShowFragmentActivity extends BaseActivity {
    private String title;
    private HeadView headView;
    private FragmentManager fragmentManager;

    private String picId;

    /**
     * Bundle.getInt returns 0 when "fragID" is absent, so a missing id still selects
     * LikeUserFragment. Any other value adds no fragment.
     */
    private int fragmentId = 0;

    private void loadExtras() {
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        fragmentId = bundle.getInt("fragID");
        picId = bundle.getString("picID");
        // Both calls use the fields read just above, so they must follow those reads.
        setupFragment();
        initHead();
    }

    private void setupFragment() {
        fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The tag lookup finds a fragment that survived recreation, so the picture id is passed
        // only to a newly created one.
        if (fragmentId == 0 && fragmentManager.findFragmentByTag("homePageFragment") == null) {
            LikeUserFragment likeUserFragment = new LikeUserFragment();

            Bundle bundle = new Bundle();
            bundle.putString("picID", picId);
            likeUserFragment.setArguments(bundle);

            fragmentTransaction.add(R.id.main_content, likeUserFragment, "homePageFragment");
            fragmentTransaction.show(likeUserFragment);
        }

        // Runs in onCreate on every creation, including recreation, so an already-added fragment
        // restored by the FragmentManager is kept rather than added again.
        fragmentTransaction.commit();

    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        headView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);

        headView.setTitle(title);

        headView.setLeftBtn(R.drawable.back_gray, new HeadView.OnButtonClickListener() {

            @Override
            public void onClick(View v) {
                ShowFragmentActivity.this.finish();
            }
        });
    }

    /**
     * Exposes the title bar so that other code can change it. It is null until initHead has run.
     */
    public HeadView getHeadView() {
        return headView;
    }

    @Override
    protected String getPageId() {
        return "details_gallery_user_list";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_fragment);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);

        loadExtras();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
