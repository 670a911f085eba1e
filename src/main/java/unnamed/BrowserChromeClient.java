/*
 * Connects one page WebView's chrome callbacks to its fragment and host activity. Progress updates
 * drive the activity's progress bar. New-window requests are caught by a throwaway WebView, and
 * their URL is either loaded into the page view or held behind a popup-blocked snackbar. Each
 * received title is stored in history and can start a history lookup, whose results refill
 * HistoryCache and update the URL bar. JavaScript dialogs are cancelled, and bookmarking is capped
 * for users without the purchase entitlement.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torsavia.cast.xcast.MyApplication;
import com.torsavia.cast.xcast.PremiumActivity;
import com.torsavia.cast.xcast.R;
import com.torsavia.cast.xcast.WebBrowser;

import java.util.ArrayList;
import java.util.Vector;

public class BrowserChromeClient extends WebChromeClient {

    private BaseFragment fragment;
    /**
     * The page WebView this client serves; bookmarks and popup URLs use it, not the view passed to
     * a callback.
     */
    private WebView webView;

    /**
     * Saves the current page's title and URL as a bookmark stamped with the current time. Without
     * the entitlement, a store already holding three or more bookmarks blocks the add: with 3
     * saved, a fourth shows the limit snackbar, whose action opens PremiumActivity. A bookmark the
     * store reports as present is not added twice.
     */
    public void addBookmark() {
        if (!PurchaseEntitlements.hasRemoveAdOrHistory()) {
            BookmarkStore oldStore = new BookmarkStore();
            ArrayList<BookmarkStore.Bookmark> bookmarks = oldStore.getAll();
            if (bookmarks != null && bookmarks.size() >= 3) {
                Toaster.showSnackbar(webView, R.string.boo_limit, fragment.getString(R.string.get_premium), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.startActivity(new Intent(fragment.getActivity(), PremiumActivity.class));
                    }
                });
                return;
            }
        }
        BookmarkStore store = new BookmarkStore();
        BookmarkStore.Bookmark bookmark = new BookmarkStore.Bookmark();
        bookmark.setTime(System.currentTimeMillis());
        bookmark.setTitle(webView == null ? "" : webView.getTitle());
        bookmark.setUrl(webView == null ? "" : webView.getUrl());
        if (store.contains(bookmark)) {
            Toaster.showToast(R.string.boo_exists);
        } else {
            store.add(bookmark);
            Toaster.showToast(R.string.boo_added);
        }
    }

    private String currentUrl;
    /**
     * Changes only when a lookup reports a URL different from it.
     */
    private String previousUrl;

    public BrowserChromeClient(BaseFragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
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
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (fragment != null && fragment.getActivity() instanceof WebBrowser) {
            ProgressBar progressBar = ((WebBrowser) fragment.getActivity()).getProgressBar();
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // At 94 the bar stays visible; at 95 or 100 it is gone.
                if (newProgress >= 95) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The fresh WebView is handed to the requesting page through the WebViewTransport, so the new
     * window's first navigation reaches that view's onPageStarted, which redirects the URL.
     * Returning true tells WebView the request was taken.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // New windows are not opened separately; their URL is loaded in the current view.
        WebView popupWebView = new WebView(fragment.getActivity());
        popupWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {

                // With blocking on (the stored default) the URL loads only if the user taps the
                // snackbar action; with it off it loads at once.
                if (PopupBlockSettings.getInstance().getPopupBlockEnabled()) {
                    Toaster.showFragmentSnackbar(fragment, R.string.popup_blocked, MyApplication.getInstance().getResources().getString(R.string.tap_to_open), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.loadUrl(url);
                        }
                    });
                } else {
                    webView.loadUrl(url);
                }
            }
        });
        // Without a transport message the popup view is never attached and receives no URL.
        if (resultMsg != null && resultMsg.obj != null) {
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupWebView);
            resultMsg.sendToTarget();
        }
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The history entry is saved before the null checks below, so it can hold a null title
        // (HistoryDatabase.add drops a null URL), and fragment URLs are saved as well.
        HistoryEntry entry = new HistoryEntry();
        entry.setTitle(view.getTitle());
        entry.setUrl(view.getUrl());
        new HistoryDatabase().add(entry);
        // Pages without a URL or title, and URLs with a fragment, stop here, so they neither
        // change the URL bar nor start a lookup.
        if (view == null || view.getUrl() == null || title == null || view.getUrl().contains("#")) {
            return;
        }
        if (fragment != null && fragment.getActivity() instanceof WebBrowser) {
            ((WebBrowser) fragment.getActivity()).setUrlBarText(view.getUrl());
        }
        // Earlier results are dropped and any running lookup is cancelled before the new one
        // starts.
        HistoryCache.getInstance().clear();
        HistoryManager.getInstance().cancel();
        queryHistory(view.getUrl(), title);
        currentUrl = view.getUrl();
    }

    /**
     * A non-empty result replaces HistoryCache's contents and, while the fragment is alive, puts
     * the page's current URL in the URL bar and clears the activity's detectionPending flag. An
     * empty or null result changes nothing, and the status is not read.
     */
    private void queryHistory(final String url, final String title) {
        if (url == null) {
            return;
        }
        HistoryManager.getInstance().query(new HistoryManager.HistoryQuery(url, title)).setCallback(new ResultCallback() {
            @Override
            public void onResult(ResultStatus resultStatus, Vector<HistoryRecord> data) {
                if (data != null && data.size() > 0) {
                    HistoryCache.getInstance().clear();
                    HistoryCache.getInstance().addAll(data);
                    if (fragment == null || !fragment.isAlive()) {
                        return;
                    }
                    ((WebBrowser) fragment.getActivity()).setUrlBarText(webView.getUrl());
                    currentUrl = webView.getUrl();
                    ((WebBrowser) fragment.getActivity()).detectionPending = false;
                    if (currentUrl != null && currentUrl.equals(previousUrl)) {
                        return;
                    }
                    previousUrl = currentUrl;
                }
            }
        });
    }

    /**
     * Every JavaScript dialog is cancelled and reported as handled, so WebView shows none and the
     * script sees it dismissed.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        result.cancel();
        return true;
    }
}
