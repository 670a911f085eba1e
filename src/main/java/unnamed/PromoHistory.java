package unnamed;

import android.content.Context;

/** Promoted apps the user already opened, per placement type; such apps are not promoted again. */
public class PromoHistory {
    public static boolean isRecorded(Context context, String packageName, int type) {
        return Preferences.getPrefs(context).getBoolean(key(packageName, type), false);
    }

    public static void record(Context context, String packageName, int type) {
        Preferences.getPrefs(context).edit().putBoolean(key(packageName, type), true).apply();
    }

    private static String key(String packageName, int type) {
        // One flag per package and type, e.g. type 2 and com.example.app give
        // promo_2_com.example.app, kept in the settings file.
        return "promo_" + type + "_" + packageName;
    }
}
