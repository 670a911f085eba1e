// Stand-in for the permission guide library (com.zjlib.permissionguide): it sends the user to the
// system's battery-optimisation settings. No guide is rebuilt.
package com.zjlib.permissionguide;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import unnamed.PermissionGuideConfig;

public class a {
    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    /** Sets the guide up with the app's icon, name and options; the stand-in shows no guide of its own. */
    public void a(Activity activity, PermissionGuideConfig config) {
    }

    /** Starts the guide for a screen; the stand-in has nothing to prepare. */
    public void a(Activity activity) {
    }

    /** Opens the guide; the stand-in's guide is the system's battery-optimisation settings. */
    public void a(Activity activity, boolean autoStart, boolean battery, boolean floatWindow, boolean notification) {
        if (!battery) return;
        try {
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
