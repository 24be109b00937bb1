package com.android.jiajuol.commonlib.biz.dtos;

import java.util.List;

/**
 * One page of a list; count is the total over all pages.
 */
public class BaseListResponseData<T> {

    /**
     * count may exceed list.size(); keep paging while fewer than count are held.
     */
    private int count;
    private List<T> list;

    public int getCount() {
        return count;
    }

    public List<T> getList() {
        return list;
    }
}
