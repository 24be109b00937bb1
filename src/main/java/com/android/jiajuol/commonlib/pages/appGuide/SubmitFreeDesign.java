/*
 * Sends a free-design application through MineBiz.applyDesign, built from a user's name, phone and
 * guide selections, then shows a toast with the outcome. Each instance keeps one Context, and each
 * doSubmit call issues one request.
 */
package com.android.jiajuol.commonlib.pages.appGuide;

import android.content.Context;

import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.newBiz.MineBiz;
import com.android.jiajuol.commonlib.pages.views.ToastView;
import com.android.jiajuol.commonlib.util.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

/**
 * Description : 提交免费设计
 */
public class SubmitFreeDesign {

    private Context context;

    public SubmitFreeDesign(Context context){
        this.context = context;
    }

    /**
     * Builds an "apply_common" request from the name and phone as given, the logged-in user id,
     * enter_type "1", and the selection's area and style id.
     */
    public void doSubmit(String userName, String userPhone, UserChooseGuiBean guiBean){
        Map<String,String> params = new HashMap<>();
        params.put("action", "apply_common");
        params.put("name",userName);
        params.put("phone", userPhone);
        params.put("userid", LoginUtil.getUserId(context.getApplicationContext()));
        params.put("enter_type", "1");
        params.put("area_id", guiBean.getArea());
        params.put("style_id", guiBean.getStyle_id());
        // The summary joins a fixed prefix and three names with commas. Null names become the text
        // "null": level "A", class "B" and a null type give the prefix followed by ",A,B,null".
        params.put("des", "引导页,"+ guiBean.getDecoration_level_name()+","+ guiBean.getHouse_class_name() +","+ guiBean.getHouse_type_name());

        MineBiz.getInstance(context.getApplicationContext()).applyDesign(params, new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            // Errors produce no toast.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // The constant is on the left, so a null code takes the else branch and shows the
                // server's description.
                if("1000".equals(baseResponse.getCode())){
                    ToastView.showAutoDismiss(context.getApplicationContext(), "预约成功");
                }else{
                    ToastView.showAutoDismiss(context.getApplicationContext(), baseResponse.getDescription());
                }
            }
        });
    }
}
