package com.android.jiajuol.commonlib.biz.newBiz;

import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.CtrlOptions;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Func1;

/**
 * Looks at every answer before its observer does: red-dot flags that come with it are posted as
 * CtrlOptions. The answer itself passes on unchanged, whatever its code.
 */
public class PretreatmentResult<T> implements Func1<T, T> {

    @Override
    public T call(T result) {
        // Values that are not a BaseResponse pass through untouched. The raw cast is needed
        // because T is unbounded.
        if (result instanceof BaseResponse) {
            CtrlOptions options = ((BaseResponse) result).getCtrl_options();
            // Nothing is posted when no flags came with the answer.
            if (options != null) {
                EventBus.getDefault().post(options);
            }
        }
        return result;
    }
}
