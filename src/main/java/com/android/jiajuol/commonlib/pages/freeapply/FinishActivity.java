/*
 * Confirmation screen. startActivity passes a message under "des", which findViews renders as HTML
 * into tv_message when it is non-empty. Both the head back button and tv_back simply finish the
 * activity.
 */
package com.android.jiajuol.commonlib.pages.freeapply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.pages.views.HeadView;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

public class FinishActivity extends BaseActivity {

    private TextView tv_back;
    private HeadView mHeadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        findViews();
    }

    private void findViews() {
        initHead();

        TextView tv_message = (TextView) findViewById(R.id.tv_message);

        // getExtras() relies on the launch carrying extras, as startActivity always does. A null
        // or empty "des" skips the setText, so the layout's own text stays.
        String desString = getIntent().getExtras().getString("des");
        if (!TextUtils.isEmpty(desString)) {
            tv_message.setText(Html.fromHtml(desString));
        }


        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static void startActivity(Context context, String desString) {
        Intent intent = new Intent(context, FinishActivity.class);
        intent.putExtra("des", desString);
        context.startActivity(intent);
    }

    @Override
    public String getPageId() {
        // No page id is reported for this screen.
        return null;
    }

    private void initHead() {
        mHeadView = (HeadView) findViewById(R.id.head_view);
        mHeadView.setBackgroundResource(RunTimeConstant.HEADBGCOLOR);
        int resid = R.drawable.back_white;
        // These two app names get the gray back icon; others keep the white one.
        if (RunTimeConstant.APP_NAME.equals("zxtk") || RunTimeConstant.APP_NAME.equals("zxsj")) {
            resid = R.drawable.back_gray;
        }
        mHeadView.setLeftBtn(resid, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title color follows the runtime constant, while the title text is fixed.
        mHeadView.setTitleColor(RunTimeConstant.HEADTEXTCOLOR);
        mHeadView.setTitle("预约成功");
    }
}
