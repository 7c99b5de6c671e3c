/*
 * Holds the user's choice of decoder in a static field that setCurMode fills from preferences.
 * getCurMode reads it and falls back to AUTO until setCurMode has run.
 */
package com.um.player.hd.player;

import android.content.SharedPreferences;

import com.um.player.hd.util.IConstants;

public enum DecoderMode {
    AUTO, SDK, UM;
    private static DecoderMode curMode;

    public static DecoderMode getCurMode() {
        return curMode == null ? AUTO : curMode;
    }

    public static void setCurMode(SharedPreferences sp) {
        // A stored 1 gives SDK and 2 gives UM. A missing key, 0 or any other value gives AUTO.
        int p = sp.getInt(IConstants.KEY_PREFS_DECODE_MODE, 0);
        switch (p) {
            case 1:
                curMode = SDK;
                break;
            case 2:
                curMode = UM;
                break;
            default:
                curMode = AUTO;
                break;
        }
    }
}
