/*
 * Reads and writes the app's single "settings" SharedPreferences file, reached either through a
 * given Context or through the application context from MyApplication. Launch counting keeps one
 * int under "launch_count" that countLaunch raises by one.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsavia.cast.xcast.MyApplication;

/** The app's SharedPreferences. */
public class Preferences {
    private static final String NAME = "settings";
    private static final String KEY_LAUNCH_COUNT = "launch_count";

    public static SharedPreferences getPrefs(Context context) {
        // Going through the application context means every caller reads the same file, whatever
        // Context it passes.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return getPrefs(MyApplication.getContext());
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getBoolean already sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** How many times the app has started, this start included. */
    public static int getLaunchCount(Context context) {
        return getPrefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    /** Called by the application on each start. */
    public static void countLaunch(Context context) {
        // Reads the stored count and writes it plus one; with nothing stored yet, the first call
        // stores 1.
        getPrefs(context).edit().putInt(KEY_LAUNCH_COUNT, getLaunchCount(context) + 1).apply();
    }
}
