package com.torsavia.cast.xcast;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import unnamed.Preferences;

public class MyApplication extends Application {
    private static final String KEY_LANGUAGE = "language";
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Preferences.countLaunch(this);
    }

    /** The language the user chose, "" for the system's. */
    public String getLanguage() {
        return Preferences.getPrefs(this).getString(KEY_LANGUAGE, "");
    }

    public static void applyLanguage(Resources resources, String language) {
        Locale locale = TextUtils.isEmpty(language) ? Resources.getSystem().getConfiguration().locale
                : new Locale(language);
        Configuration config = resources.getConfiguration();
        if (locale.equals(config.locale)) {
            return;
        }
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
