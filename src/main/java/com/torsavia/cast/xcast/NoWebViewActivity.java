package com.torsavia.cast.xcast;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/** Shown instead of the browser when the device has no WebView: offers to install it. */
public class NoWebViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String WEBVIEW_PACKAGE = "com.google.android.webview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_webview);
        findViewById(R.id.install).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WEBVIEW_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + WEBVIEW_PACKAGE)));
        }
        finish();
    }
}
