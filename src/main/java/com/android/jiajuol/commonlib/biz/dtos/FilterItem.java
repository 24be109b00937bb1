package com.android.jiajuol.commonlib.biz.dtos;

/**
 * An entry of a Category list.
 */
public class FilterItem {
}
