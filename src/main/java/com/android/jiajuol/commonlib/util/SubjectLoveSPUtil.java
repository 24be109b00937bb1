/*
 * Tracks favourite cases in a private preferences file, where a case counts as favourited exactly
 * when its id is a key. putOneSubject and removeOneSubject change single ids, and
 * saveAllLoveSubjects replaces the whole set with the ids from a list.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.jiajuol.commonlib.biz.dtos.DecorationCase;

import java.util.List;

/**
 * Each key is a favourited case id and its value the time it was saved, as PhotoLoveSPUtil keeps
 * photos.
 */
public class SubjectLoveSPUtil {

    private static String SUBJECT_LOVE_SP = "subject_love_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SUBJECT_LOVE_SP, Context.MODE_PRIVATE);
    }

    public static void deleteAll(Context context) {
        sp(context).edit().clear().commit();
    }

    public static void putOneSubject(Context context, String subjectId) {
        // Putting an id that is already present only refreshes its time.
        sp(context).edit().putString(subjectId, String.valueOf(System.currentTimeMillis())).commit();
    }

    public static void removeOneSubject(Context context, String subjectId) {
        sp(context).edit().remove(subjectId).commit();
    }

    /**
     * 清空后将全部收藏的案例ID存入文件中
     */
    public static void saveAllLoveSubjects(Context context, List<DecorationCase> subjectList) {
        if (subjectList == null || context == null) {
            return;
        }
        // The file is cleared first, so an empty list leaves no favourites; each id is then
        // written with its own commit.
        deleteAll(context);
        for (DecorationCase subject : subjectList) {
            putOneSubject(context, subject.getSubject_id());
        }
    }

    public static boolean isSubjectLoved(Context context, String subjectId) {
        // Any stored value counts, so only the presence of the key matters.
        return sp(context).getString(subjectId, null) != null;
    }
}
