/*
 * Shows the bundled help page in a WebView that fills the screen, optionally scrolled to a section
 * named by the intent's anchor extra. The up arrow closes the screen.
 */
package com.torsavia.cast.xcast;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

/** The help page (an asset); the extra "anchor" opens it at that section ("play", "web_play"). */
public class WebActivity extends BaseActivity {
    public static final String HELP_PAGE = "file:///android_asset/help.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.help);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = new WebView(this);
        setContentView(webView);
        String anchor = getIntent().getStringExtra("anchor");
        webView.loadUrl(TextUtils.isEmpty(anchor) ? HELP_PAGE : HELP_PAGE + "#" + anchor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
