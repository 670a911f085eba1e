/*
 * Runs before any subclass code to keep the user's chosen language in effect.
 * MyApplication.applyLanguage gets MyApplication's stored language twice: once on the incoming
 * context's resources before the base context is attached, and again on every getResources call.
 * Subclasses therefore need no language handling of their own.
 */
package com.torsavia.cast.xcast;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        MyApplication.applyLanguage(newBase.getResources(), MyApplication.getInstance().getLanguage());
        super.attachBaseContext(newBase);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        MyApplication.applyLanguage(resources, MyApplication.getInstance().getLanguage());
        return resources;
    }
}
