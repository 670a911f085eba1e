// Stand-in for the permission guide library's helpers (com.zjlib.permissionguide.utils).
package com.zjlib.permissionguide.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class a {
    /** Whether the system leaves the app out of battery optimisation. */
    public static boolean e(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
