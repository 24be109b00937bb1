/*
 * Opens a WeChat mini program page through the WeChat Open SDK, using the app id in
 * RunTimeConstant.WECHAT_APP_ID.
 */
package com.android.jiajuol.commonlib.util;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 通过微信打开小程序
 */
public class WxShareProgram {

    /**
     * 打开 miniProgramId（小程序原始id）的 path 页面。title 与 des 是广告/入口的文案，打开小程序时不使用。
     * 未安装微信时 sendReq 不发送，什么也不发生。
     */
    public static void doShareMiniProgram(Activity activity, String title, String des, String path, String miniProgramId) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, RunTimeConstant.WECHAT_APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramId;
        req.path = path;
        // The release type opens the published mini program rather than a development or preview
        // build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
