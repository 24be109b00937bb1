/*
 * Handles a push notification click sent through Umeng's click activity. onMessage reads the
 * nested custom string and routes it with the same url/h5_url rules as the application's click
 * handler. A failure leads to an empty-url jump, and the activity always finishes afterwards.
 */
package android.decorate.gallery.lorlaren.com;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.android.jiajuol.commonlib.biz.dtos.PushBean;
import com.android.jiajuol.commonlib.biz.newBiz.NotificationCommonBiz;
import com.android.jiajuol.commonlib.pages.CommonWebViewActivity;
import com.android.jiajuol.commonlib.pages.push.ModularJumpUtil;
import com.android.jiajuol.commonlib.util.JsonConverter;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONObject;

/**
 * 小米推送通知的点击处理页面：在onMessage中解析推送内容并跳转到对应页面。
 */
public class MipushActivity extends UmengNotifyClickActivity {

    private static String className="android.decorate.gallery.lorlaren.com.MipushActivity";

    private TextView mipushTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipush);

        mipushTextView = (TextView) findViewById(R.id.mipushTextView);

    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        try {

            // The body extra must be a JSON object whose "body" object holds "custom". A missing
            // "custom" gives an empty string, while a missing "body" object throws and goes to the
            // catch block.
            JSONObject jsb=new JSONObject(body);

            PushBean pushBean= JsonConverter.parseObjectFromJsonString(jsb.getJSONObject("body").optString("custom"), PushBean.class);

            if (pushBean!=null) {
                if (TextUtils.isEmpty(pushBean.getUrl())) {
                    if(!TextUtils.isEmpty(pushBean.getH5_url()))
                    {
                        //h5页面
                        Intent intent1 = new Intent();
                        intent1.setClass(MipushActivity.this, CommonWebViewActivity.class);
                        intent1.putExtra("url", pushBean.getH5_url());
                        // This activity is the context, so no new-task flag is needed here.
                        startActivity(intent1);
                    }
                } else {
                    String url = pushBean.getUrl();
                    ModularJumpUtil.modularJump(MipushActivity.this, url);
                }
            } else {
                String url = "";
                ModularJumpUtil.modularJump(MipushActivity.this, url);
            }
            if (pushBean!=null) {
                // The click is reported only when a bean was parsed.
                NotificationCommonBiz.getInstance(getApplicationContext()).sendNotifyPushClick(pushBean.getExtra());
            }

        }
        catch(Exception e)
        {
            ModularJumpUtil.modularJump(MipushActivity.this, "");
            Log.e("applycount error", e.toString());
        }

        // This runs after both success and failure, so the activity closes as soon as it has
        // dispatched the click.
        finish();
    }
}
