/*
 * Sends logging calls to android.util.Log under one tag: events at info level as
 * category/action/label, and exceptions at warning level with their stack trace.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Event logging. There is no analytics service in this app: events and exceptions go to logcat.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public static void logEvent(String category, String action) {
        logEvent(category, action, "");
    }

    public static void logEvent(String category, String action, String label) {
        // A null or empty label drops the last part, so ("video", "play", "") logs video/play.
        Log.i(TAG, category + "/" + action + (label == null || label.isEmpty() ? "" : "/" + label));
    }

    public static void setScreen(String screen) {
        Log.i(TAG, "screen: " + screen);
    }

    /**
     * The context and the extra are not used.
     */
    public void logEvent(Context context, String category, String action, String label, Object extra) {
        logEvent(category, action, label);
    }

    public void logException(Context context, String where, Throwable e, boolean fatal) {
        Log.w(TAG, where + (fatal ? " (fatal)" : ""), e);
    }
}
