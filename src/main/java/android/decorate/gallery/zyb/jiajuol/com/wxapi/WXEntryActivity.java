/*
 * Handles the callbacks the WeChat SDK delivers back to the app after a login request or a share.
 * The API object is created and registered in onCreate and is given every incoming intent, both
 * the first one and any later one through onNewIntent. For an auth response, onResp writes the
 * returned code (or an empty string on failure) and a login flag into static fields of
 * LoginActivity. For a share response, it maps the error code to a message, records an analytics
 * event on success, hides the loading dialog and shows a toast. Either case closes the activity.
 */
package android.decorate.gallery.zyb.jiajuol.com.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.decorate.gallery.zyb.jiajuol.com.R;
import android.os.Bundle;
import android.widget.Toast;

import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.util.ProgressDialogUtil;
import com.android.jiajuol.commonlib.util.RunTimeConstant;
import com.android.jiajuol.commonlib.util.UmengEventUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, RunTimeConstant.WECHAT_APP_ID, false);
        api.registerApp(RunTimeConstant.WECHAT_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent matters because the auth branch of onResp builds its
        // response from getIntent().
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private int responseFromWxShareResult(int errCode, String transaction) {
        // The "unknown" message remains for any error code not matched below.
        int resId = R.string.errcode_unknown;
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 解析 transaction
                String[] parts = transaction.split(":");
                // Splits on ':' expecting "type:entrance". Type "3" picks the Z011x/Z021x pair
                // ending in 3, any other type picks the one ending in 1, and an entrance starting
                // with "h5" picks Z01 over Z02. For example, "1:h5" gives Z0111. Input with no
                // colon fails at parts[1].
                String type = parts[0];
                String entrance = parts[1];
                // 友盟统计分享
                UmengEventUtil.onEvent(this, String.valueOf(3).equals(type) ?
                        (entrance.startsWith("h5") ? "Z0113" : "Z0213")
                        : (entrance.startsWith("h5") ? "Z0111" : "Z0211"));
                resId = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                resId = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resId = R.string.errcode_deny;
                break;
        }
        return resId;
    }

    @Override
    public void onReq(BaseReq req) {

    }

    // response from wxapp
    @Override
    public void onResp(BaseResp resp) {
        int messageId;
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                // The auth response is read from the current intent's extras, not from the resp
                // argument.
                extras = getIntent().getExtras();
                SendAuth.Resp sendAuthResponse = new SendAuth.Resp(extras);
                // On any non-OK result, an empty string replaces whatever code was stored before.
                LoginActivity.WX_CODE = (sendAuthResponse.errCode == BaseResp.ErrCode.ERR_OK) ? sendAuthResponse.code : "";
                // The flag is set whether or not the auth succeeded.
                LoginActivity.isWXLogin = true;
                finish();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                messageId = responseFromWxShareResult(resp.errCode, resp.transaction);
                // The loading dialog is dismissed for every share outcome before the toast
                // appears.
                ProgressDialogUtil.dismissLoadingDialog();
                Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }
}
