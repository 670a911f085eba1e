package com.torsavia.cast.xcast;

import android.os.Bundle;
import android.view.View;

import unnamed.ReviewHelper;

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
        ReviewHelper.openStorePage(this, WEBVIEW_PACKAGE);
        finish();
    }
}
