// Stand-in for MoPub SDK's com.mopub.common.logging.MoPubLog: writes adapter and ad events to logcat.
package com.mopub.common.logging;

import android.util.Log;

import java.util.Arrays;

public class MoPubLog {
    private static final String TAG = "MoPub";

    public enum AdapterLogEvent {
        LOAD_SUCCESS, LOAD_FAILED, SHOW_SUCCESS, SHOW_FAILED, CLICKED, WILL_LEAVE_APPLICATION,
        WILL_DISAPPEAR, SHOULD_REWARD, CUSTOM
    }

    public enum AdLogEvent {
        LOAD_FAILED
    }

    /**
     * Every event is logged at info level; MoPub's logger filters by its configured level.
     */
    public static void log(Enum<?> event, Object... args) {
        Log.i(TAG, event + " " + Arrays.toString(args));
    }

    public static void w(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
