/*
 * Stores a list of TypeBean as one JSON string under a fixed key, in a preferences file chosen by
 * the constructor. Subclasses pass their own file name through the protected constructor.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.jiajuol.commonlib.biz.dtos.TypeBean;

import java.util.List;

/**
 * Keeps the latest photo filter groups as JSON; each read parses fresh objects.
 */
public class TypeSPUtil {

    private static final String KEY = "type_list";
    private final SharedPreferences sp;

    public TypeSPUtil(Context context) {
        this(context, "photo_type_sp");
    }

    protected TypeSPUtil(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void putData(List<TypeBean> list) {
        // Replaces the whole stored list, and commit writes it before returning.
        sp.edit().putString(KEY, JsonConverter.toJsonString(list)).commit();
    }

    public List<TypeBean> getValueByKey() {
        return JsonConverter.parseListFromJsonString(sp.getString(KEY, null), TypeBean.class);
    }

    public boolean isHaveData() {
        // Parses the full JSON on each call just to test for at least one entry.
        List<TypeBean> list = getValueByKey();
        return list != null && !list.isEmpty();
    }
}
