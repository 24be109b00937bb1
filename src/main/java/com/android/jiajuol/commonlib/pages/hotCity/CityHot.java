package com.android.jiajuol.commonlib.pages.hotCity;

/**
 * Answer of DecorationCaseBiz.getCity.
 */
public class CityHot {
}
