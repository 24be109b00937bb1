/*
 * Builds a device identifier of the form imei#androidId from values held in RunTimeConstant. A
 * null IMEI, or one shorter than 14 characters, becomes fifteen zeros; a 14-character one gets a
 * check digit from getImeiBy14; a missing Android ID becomes sixteen zeros.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import android.text.TextUtils;

import com.android.jiajuol.commonlib.util.RunTimeConstant;

public class ImeiUtils {


    /**
     * 补全imei并与androidId拼接
     */
    public static String getImeiAndSystem() {
        String imei = RunTimeConstant.DEVICE_IMEI;
        try {
            // A null IMEI throws here, the catch swallows it, and the empty check below
            // substitutes zeros; lengths of 15 or more are kept unchanged.
            if (imei.length() < 14) {
                imei = "000000000000000";
            } else if (imei.length() == 14) {
                imei = getImeiBy14(imei);
            }
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(imei)) {
            imei = "000000000000000";
        }

        String androidId = RunTimeConstant.DEVICE_ANDROIDID;

        if (TextUtils.isEmpty(androidId)) {
            androidId = "0000000000000000";
        }

        return imei + "#" + androidId;
    }


    /**
     * 当imei为14位时，按Luhn算法补上校验位
     */
    private static String getImeiBy14(String imei) {
        char[] ch = imei.toCharArray();
        int len1 = 0;
        int len2 = 0;
        int sum1 = 0;
        int sum2 = 0;
        int sum = 0;
        int last = 0;

        // 含非数字字符时转大写并补0
        for (char c : ch) {
            // Luhn works only on digits, so any other character returns the uppercased input with
            // '0' appended.
            if (c > '9' || c < '0') {
                return new StringBuilder().append(imei.toUpperCase()).append('0').toString();
            }
        }

        for (int i = 0; i < ch.length; i++) {
            int jj = i % 2 + 1;// 角标i为偶数时，取第i位给len1，第i+1位乘2给len2

            if (jj == 1) {

                len1 = Integer.parseInt(String.valueOf(ch[i]));
                // Only even i reach here, so ch[i + 1] stays in range for 14 characters; a doubled
                // digit of 10 or more loses 9, e.g. 7 becomes 14, then 5.
                len2 = Integer.parseInt(String.valueOf(ch[i + 1])) * 2;

                len2 = len2 >= 10 ? (len2 - 9) : len2;

                sum1 += len1;
                sum2 += len2;
            }

        }
        sum = sum1 + sum2;
        last = sum % 10;
        // The check digit tops the sum up to a multiple of ten: a sum of 52 gives 8, while a sum
        // of 60 gives 0.
        if (last != 0) {
            last = 10 - last;
        }

        return new StringBuilder().append(imei).append(last).toString();

    }
}
