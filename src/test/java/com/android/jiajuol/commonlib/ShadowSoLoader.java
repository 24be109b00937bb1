package com.android.jiajuol.commonlib;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no native library folder, so Fresco's SoLoader.init runs in SoLoader's test mode.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    /**
     * Replaces the real init for every caller, so no native library is loaded; the context and
     * flags are ignored.
     */
    @Implementation
    public static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
