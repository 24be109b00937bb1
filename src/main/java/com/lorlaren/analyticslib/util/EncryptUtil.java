package com.lorlaren.analyticslib.util;

import android.util.Base64;

public class EncryptUtil {
    //加密类型
    public final static int TYPE_XOR = 1;
    //加解密的密钥
    public final static String KEY = "";

    /**
     * 根据不同的type加密
     *
     * @param plainText
     * @param type
     * @return
     */
    public static String encryptString(String plainText, int type) {
        String result = null;
        switch (type) {
            case TYPE_XOR:
                result = encrptXOR(plainText);
                break;
            default:
                break;
        }
        return result;
    }



    /**
     * 异或加密并Base64编码，以便传输（返回加密且经Base64编码的字符串）
     */
    private static String encrptXOR(String plainText) {
        // getBytes uses the platform default charset, which is UTF-8 on Android. The array is then
        // changed in place.
        byte[] plainBytes = plainText.getBytes();
        byte[] keyBytes = KEY.getBytes();

        // 异或
        int plen = plainBytes.length;
        int klen = keyBytes.length;
        // k walks the key cyclically and wraps to 0 after the last key byte. A 3-byte key is
        // applied as bytes 0,1,2,0,1,2 over a 6-byte input. The surrounding while loop runs only
        // once.
        int k = 0;

        while (true) {
            for (int i = 0; i < plen; i++) {
                plainBytes[i] = (byte) (plainBytes[i] ^ keyBytes[k]);
                k++;
                if (k == klen) {
                    k = 0;
                }
            }
            break;
        }

        /**
         * NO_WRAP  加密字符串末尾无"\n"
         */
        return Base64.encodeToString(plainBytes, 0, plainBytes.length, Base64.NO_WRAP);
    }
}
