/*
 * Keeps login state in one private SharedPreferences file. The login result and user info are
 * stored as JSON strings under fixed keys, the channel name as plain text, and putData writes any
 * other string key. The readers parse on each call and turn broken data or exceptions into null or
 * an empty string instead of throwing. isUserLogin and getUserId each read a different entry.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.dtos.UserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登入
 * */
public class LoginUtil {

	private static final String TAG = LoginUtil.class.getSimpleName();
	
	private static String LOGIN_SP = "login_sp";
	
	public static final String LOGIN_RESULT = "login_result";
	public static final String USER_INFO = "user_info";
	
	public static final String CHANNEL = "channel";   //渠道名称
	
	/**
	 * 删除登入相关的数据
	 * @param context
	 */
	public static void deleteAll(Context context){
	    SharedPreferences sp = context.getSharedPreferences(LOGIN_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
        
        // Runs after the commit, so the login file is already cleared even if one of these calls
        // throws.
        PhotoLoveSPUtil.deleteAll(context);
        SubjectLoveSPUtil.deleteAll(context);
	}
	
	
	/**
	 * 取值
	 * @param context
	 * @return
	 */
	public static String getChannel(Context context){
	    try {
	        SharedPreferences sp = context.getSharedPreferences(LOGIN_SP, Context.MODE_PRIVATE);
	        return sp.getString(CHANNEL, "");
	    } catch (Exception e) {
	        JLog.e(TAG, e.toString());
	    }
	    return "";
	}
	
	/**
	 * 取值
	 * @param context
	 * @return
	 */
	public static LoginResult getLoginResult(Context context){
	    try {
	        SharedPreferences sp = context.getSharedPreferences(LOGIN_SP, Context.MODE_PRIVATE);
	        String loginResultStr = sp.getString(LOGIN_RESULT, "");
	        // Parse failures and caught exceptions both come back as null.
	        return JsonConverter.parseObjectFromJsonString(loginResultStr, LoginResult.class);
	    } catch (Exception e) {
	        JLog.e(TAG, e.toString());
	    }
	    return null;
	}
	
	/**
	 * 取值
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context){
		try {
			// Returns an empty string, not null, when no login result can be read.
			LoginResult loginResult = getLoginResult(context);
			if(loginResult!=null){
				return loginResult.getUser_base_id();
			}
		} catch (Exception e) {
			JLog.e("RequestParams getUserId", e.toString());
		}
		return "";
	}
	
	/**
	 * 取值
	 * @param context
	 * @return
	 */
	public static UserInfo getUserInfo(Context context){
	    try {
	        SharedPreferences sp = context.getSharedPreferences(LOGIN_SP, Context.MODE_PRIVATE);
	        String userInfoStr = sp.getString(USER_INFO, "");
	        return JsonConverter.parseObjectFromJsonString(userInfoStr, UserInfo.class);
	    } catch (Exception e) {
	        JLog.e(TAG, e.toString());
	    }
	    return null;
	}
	
	public static String getValueByKey(Context context, String key){
	    SharedPreferences sp = context.getSharedPreferences(LOGIN_SP, Context.MODE_PRIVATE);
        // No try/catch here, unlike the typed getters; a missing key gives an empty string.
        return sp.getString(key, "");
	}
	
	/**
	 * 检查邮箱地址
	 * @param email
	 * @return
	 */
	public static boolean isEmailValid(String email) {
		if(email==null || email.equals("")){
			return false;
		}
		Pattern pattern = Pattern
				.compile("[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
		Matcher mc = pattern.matcher(email);
		return mc.matches();
	}

	/**
	 * 检查密码
	 * @param password
	 * @return
	 */
	public static boolean isPasswordValid(String password) {
		if(password==null || password.equals("")){
			return false;
		}
		// matches needs the whole string to fit: 4 to 16 ASCII letters, digits or underscores, so
		// abc fails and abc_123 passes.
		Pattern p = Pattern.compile("[a-z0-9A-Z_]{4,16}");
		Matcher m = p.matcher(password);
		return m.matches();
	}

	/**
	 * 电话号码校验
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		if(phoneNumber==null || phoneNumber.equals("")){
			return false;
		}
        // Exactly eleven digits, the first being 1; spaces, a plus sign or a country prefix make
        // it fail.
        Pattern p = Pattern.compile("^1[0-9]{10}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }
	/**
	 * 用户是否登入
	 * @param context
	 * @return
	 */
	public static boolean isUserLogin(Context context){
	    // Only the user info entry is consulted; the stored login result plays no part.
	    UserInfo userInfo = getUserInfo(context);
	    if(userInfo!=null){
	        return true;
	    }
	    return false;
	}
	
	/**
	 * 赋值
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putData(Context context, String key, String value){
	    SharedPreferences sp = context.getSharedPreferences(LOGIN_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // commit writes to disk before returning, on the calling thread.
        edit.commit();
	}
	
	/**
	 * 保存渠道
	 * @param context
	 * @param channel
	 */
	public static void saveChannel(Context context, String channel){
	    putData(context, CHANNEL, channel);
	}

	/**
	 * 赋值
	 * @param context
	 * @param loginResult
	 */
	public static void saveLoginResult(Context context, LoginResult loginResult){
		// A null loginResult serializes to null, and putString with null removes the key.
		String loginResultStr = JsonConverter.toJsonString(loginResult);
        putData(context, LOGIN_RESULT, loginResultStr);
	}
	
	/**
	 * 赋值
	 * @param context
	 * @param userInfo
	 */
	public static void saveUserInfo(Context context, UserInfo userInfo){
	    // Saving null removes the user info entry in the same way.
	    String userInfoStr = JsonConverter.toJsonString(userInfo);
        putData(context, USER_INFO, userInfoStr);
	}
}
