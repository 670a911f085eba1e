/*
 * Tracks page loads for one page WebView and reports them to the host WebBrowser activity. Start
 * and finish events share one path that runs the URL-change check and updates the URL bar. Each
 * loaded resource refreshes the back, forward and refresh buttons and is passed to
 * ResourceFetcher, whose reported URLs start history lookups. Requests AdBlocker flags get its
 * empty response. Lookup results refill HistoryCache and update the URL bar, sharing currentUrl
 * and previousUrl with handleUrlChange.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsavia.cast.xcast.WebBrowser;

import java.util.Vector;

public class BrowserWebViewClient extends WebViewClient {

    private BaseFragment fragment;
    private WebView webView;
    private String currentUrl;
    private String previousUrl;

    public BrowserWebViewClient(WebView webView, BaseFragment pageFragment) {
        this.webView = webView;
        this.fragment = pageFragment;
    }

    /**
     * SSL errors and lookup results check this before touching the activity.
     */
    private boolean isFragmentAlive() {
        return fragment != null && fragment.isAlive();
    }

    /**
     * Asks the host activity to rebuild its menu; does nothing without a fragment or outside a
     * WebBrowser activity.
     */
    public void showMenu() {
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof WebBrowser) {
                ((WebBrowser) activity).refreshMenu();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        handleUrlChange(url, view.getTitle());

        if (fragment == null || !(fragment.getActivity() instanceof WebBrowser)) {
            return;
        }
        // URLs containing '#' leave the URL bar text unchanged.
        if (url != null && !url.contains("#")) {
            ((WebBrowser) fragment.getActivity()).setUrlBarText(url);
        }
    }

    /**
     * Finishing a page reruns the start logic, so a URL that differs at finish time is also
     * caught.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        onPageStarted(view, url, null);
    }

    /**
     * Both overloads defer to the default, so every navigation loads inside this WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Lollipop overload; a blocked URL gets AdBlocker's empty response instead of a network load.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (AdBlocker.getInstance().shouldBlock(request.getUrl().toString())) {
            return AdBlocker.getInstance().emptyResponse();
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * String-based overload with the same blocking check.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (AdBlocker.getInstance().shouldBlock(url)) {
            return AdBlocker.getInstance().emptyResponse();
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Each URL ResourceFetcher reports for this resource starts a history lookup under the page's
     * current title.
     */
    @Override
    public void onLoadResource(final WebView view, final String url) {
        super.onLoadResource(view, url);
        updateNavigationState();
        new ResourceFetcher().fetch(url, new ResourceFetcher.FetchCallback() {
            @Override
            public void onUrlFound(String newUrl) {
                queryHistory(newUrl, view.getTitle());
            }
        });
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (!isFragmentAlive()) {
            return;
        }
        // WebView holds the load until proceed or cancel is called on the handler passed to the
        // dialog.
        AppDialogs.showSslWarningDialog(fragment.getActivity(), handler);
    }

    /**
     * A non-empty result replaces HistoryCache and, while the fragment is alive, sets the URL bar
     * from the page and clears detectionPending; previousUrl changes only when the URL differs
     * from it.
     */
    private void queryHistory(final String url, final String title) {
        if (url == null) {
            return;
        }
        HistoryManager.getInstance().query(new HistoryManager.HistoryQuery(url, title)).setCallback(new ResultCallback() {
            @Override
            public void onResult(ResultCallback.ResultStatus resultStatus, Vector<HistoryRecord> data) {
                if (data != null && data.size() > 0) {
                    HistoryCache.getInstance().clear();
                    HistoryCache.getInstance().addAll(data);
                    if (!isFragmentAlive()) {
                        return;
                    }
                    final WebBrowser activity = (WebBrowser) fragment.getActivity();
                    activity.setUrlBarText(webView.getUrl());
                    currentUrl = webView.getUrl();
                    activity.detectionPending = false;
                    if (currentUrl != null && currentUrl.equals(previousUrl)) {
                        return;
                    }
                    previousUrl = currentUrl;

                }
            }
        });
    }

    /**
     * Mirrors canGoBack and canGoForward onto the activity's buttons and always enables refresh.
     */
    private void updateNavigationState() {
        if (webView == null) {
            return;
        }
        if (fragment != null && fragment.getActivity() instanceof WebBrowser) {
            ((WebBrowser) fragment.getActivity()).setBackEnabled(webView.canGoBack());
            ((WebBrowser) fragment.getActivity()).setForwardEnabled(webView.canGoForward());
            ((WebBrowser) fragment.getActivity()).setRefreshEnabled(true);
        }
    }

    private void handleUrlChange(String url, String title) {
        // currentUrl starts as null and is set here and when a lookup in queryHistory finds media,
        // so no lookup starts from here before one has found media; a null url with a set
        // currentUrl still passes and is dropped by queryHistory.
        if (currentUrl != null && !currentUrl.equals(url)) {  // the url changed
            HistoryCache.getInstance().clear();
            HistoryManager.getInstance().cancel();
            queryHistory(url, title);
            currentUrl = url;
        }
    }
}
