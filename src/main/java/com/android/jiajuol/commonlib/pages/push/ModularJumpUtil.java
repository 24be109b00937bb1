/*
 * Turns a route string such as "a/b/recommend_case_list?x=1&y=2" into an implicit Intent and
 * starts it. modularJump takes the last path segment before the first "?" as the page key. It
 * picks an action for that key, with RunTimeConstant.APP_IDENTIFIER appended, and puts either the
 * key itself or the query parameters into the PAGE_JUMP_PARAMS extra. getParams parses the query
 * parameters and JsonConverter serializes them. Every branch checks resolveActivity first and
 * returns silently when no activity handles the action.
 */
package com.android.jiajuol.commonlib.pages.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.jiajuol.commonlib.util.JsonConverter;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块跳转的工具类
 */

public class ModularJumpUtil {

    /**
     * Parses everything after the first "?", splitting on "&" and then each pair on "=", and keeps
     * only pairs that have a value. For example "a/b?x=1&y&z=2=3" gives {x=1, z=2}, because "y"
     * has no value and "z=2=3" keeps only its second piece. With no "?", indexOf returns -1 and
     * the whole string is parsed. Later duplicate keys overwrite earlier ones, and values are
     * stored exactly as they appear in the string.
     */
    private static Map<String, String> getParams(String urlRoute) {
        Map<String, String> params = new HashMap<>();
        String result = urlRoute.substring(urlRoute.indexOf("?") + 1);
        String[] pramArray = result.split("[&]");
        for (String p : pramArray) {
            String[] pArray = p.split("[=]");
            if (pArray.length > 1) {
                params.put(pArray[0], pArray[1]);
            }
        }
        return params;
    }


    public static void modularJump(Context context, String urlRoute) {
        Intent intent = new Intent();
        // A positive limit keeps trailing empty strings, and split always returns at least one
        // element, so urlParts[0] is the path; "?x=1" gives an empty path.
        String[] urlParts = urlRoute.split("[?]", 1000);
        String routeUrl = urlParts.length > 0 ? urlParts[0] : "";
        String[] pathSegments = routeUrl.split("[/]", 1000);
        String modularModuleKey = "";
        // A path without "/" leaves the key empty, which matches no case and falls to default. The
        // same holds for "a/b/", because the limit keeps the trailing empty segment and it becomes
        // the key.
        if (pathSegments.length > 1) {
            modularModuleKey = pathSegments[pathSegments.length - 1];
            if (modularModuleKey != null) {
                String[] modularModuleKeys = modularModuleKey.split("[?]");
                modularModuleKey = modularModuleKeys[0];
            }
        }

        // Parsed from the full route, not routeUrl, so the query part is available; only the
        // recommend_* branches use it.
        Map<String, String> params = getParams(urlRoute);
        switch (modularModuleKey) {
            case "main_case_list":
                intent.setAction("android.intent.action.notification_main_case_list_" + RunTimeConstant.APP_IDENTIFIER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The main_* and free_design branches send the key itself as the extra, while the
                // recommend_* branches send the query map as JSON.
                intent.putExtra("PAGE_JUMP_PARAMS", modularModuleKey);
                // resolveActivity with MATCH_DEFAULT_ONLY returns null when no activity declares
                // this action, and startActivity would then throw ActivityNotFoundException.
                // NEW_TASK lets a non-Activity context start it.
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    return;
                }
                context.startActivity(intent);
                break;
            case "recommend_case_list":
                intent.setAction("android.intent.action.notification_case_list_" + RunTimeConstant.APP_IDENTIFIER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The target page receives the serialized query map, for example the x and y
                // values from the route.
                String json = JsonConverter.toJsonString(params);
                intent.putExtra("PAGE_JUMP_PARAMS", json);
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    return;
                }
                context.startActivity(intent);
                break;
            case "main_photo_list":
                intent.setAction("android.intent.action.notification_main_photo_list_" + RunTimeConstant.APP_IDENTIFIER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("PAGE_JUMP_PARAMS", modularModuleKey);
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    return;
                }
                context.startActivity(intent);
                break;
            case "recommend_photo_list":
                intent.setAction("android.intent.action.notification_photo_list_" + RunTimeConstant.APP_IDENTIFIER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                json = JsonConverter.toJsonString(params);
                intent.putExtra("PAGE_JUMP_PARAMS", json);
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    return;
                }
                context.startActivity(intent);
                break;
            case "free_design":
                intent.setAction("android.intent.action.notification_free_design_" + RunTimeConstant.APP_IDENTIFIER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("PAGE_JUMP_PARAMS", modularModuleKey);
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    return;
                }
                context.startActivity(intent);
                break;
            default:
                // Unknown keys go to the main page with CLEAR_TOP, so an existing instance in the
                // task has the activities above it finished; no extra is attached.
                intent.setAction("android.intent.action.notification_main_" + RunTimeConstant.APP_IDENTIFIER);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    return;
                }
                context.startActivity(intent);
                break;
        }
    }
}
