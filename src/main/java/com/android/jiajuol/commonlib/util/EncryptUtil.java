/*
 * Hex-encodes byte arrays and hashes strings with MessageDigest. It also builds a signature that
 * salts the text, chooses the hash by timestamp parity, and splices eight random hex digits into
 * the digest.
 */
package com.android.jiajuol.commonlib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class EncryptUtil {
    public static final String TAG = "EncryptUtil";

    public static final String MD5 = "MD5";
    public static final String SHA1 = "SHA-1";

    public static String bytes2Hex(byte[] bts) {
        if (bts == null) {
            return "";
        }
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF turns a byte such as -1 into 255, and a single digit gets a
            // leading zero, so each byte becomes exactly two lowercase hex chars.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    public static String encrypt(String key, String encryptType) {
        // Blank input and an unsupported algorithm both give null, and a blank type defaults to
        // MD5. getBytes uses the platform default charset.
        if (StringUtils.isBlank(key)) {
            return null;
        }
        byte[] bt = key.getBytes();
        MessageDigest md = null;
        String result = null;
        try {
            md = MessageDigest.getInstance(StringUtils.isBlank(encryptType) ? "MD5"
                    : encryptType);
            md.update(bt);
            result = bytes2Hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String signature(String text, long timestamp, String salt) {
        text = salt + text + salt;
        if (StringUtils.isBlank(text)) {
            return "";
        }
        String result;
        try {
            // Example: an odd timestamp of 37 picks SHA-1 (40 hex chars) and i = 37 & 31 = 5. The
            // output is then the first 5 chars, 8 random hex digits, and the digest from index 13,
            // so eight digest chars are replaced. An even timestamp uses MD5 and inserts the
            // digits without removing any.
            String encryptType = (timestamp % 2 == 1 ? SHA1 : MD5);
            result = encrypt(text, encryptType);
            int i = (int) timestamp & 0X001F;
            int randomInt = new Random().nextInt();
            StringBuilder sb = new StringBuilder();
            sb.append(Integer.toHexString(randomInt));
            // Left-pads the random int's hex to eight digits, so 0x1a becomes 0000001a.
            while (sb.length() < 8) {
                sb.insert(0, '0');
            }
            String hex = sb.toString();
            return result.substring(0, i) + hex
                    + result.substring(i + (timestamp % 2 == 1 ? 8 : 0));
        } catch (Exception e) {
            JLog.d(TAG, "Hash Not Supported", e);
        }

        return "";
    }

    public static String toHexString(byte[] base, String separator,
                                     boolean upCase) {
        if (base == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : base) {
            int val = b & 0xff;
            String temp = Integer.toHexString(val);
            if (upCase)
                temp = temp.toUpperCase();
            if (temp.length() == 1)
                sb.append("0");
            sb.append(temp);
            // The separator follows every byte, including the last.
            sb.append(separator);
        }
        return sb.toString();
    }
}
