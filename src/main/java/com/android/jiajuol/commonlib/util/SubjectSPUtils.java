package com.android.jiajuol.commonlib.util;

import android.content.Context;

/**
 * Keeps the latest case filter groups, as TypeSPUtil does for photos.
 */
public class SubjectSPUtils extends TypeSPUtil {

    public SubjectSPUtils(Context context) {
        // Own file so case groups never overwrite photo groups under the shared key.
        super(context, "subject_type_sp");
    }
}
