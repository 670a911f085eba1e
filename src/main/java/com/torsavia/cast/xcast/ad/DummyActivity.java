package com.torsavia.cast.xcast.ad;

import android.app.Activity;
import android.os.Bundle;

/**
 * An empty screen that closes at once; cardLoading is true while a result card is loading.
 */
public class DummyActivity extends Activity {
    public static boolean cardLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes in onCreate, so the screen never shows content.
        finish();
    }
}
