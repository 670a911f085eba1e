/*
 * Hosts one browsing page: it creates and configures the WebView and attaches a
 * BrowserWebViewClient and a BrowserChromeClient that report to the host WebBrowser activity. Text
 * from the activity's URL bar and taps on recent-history suggestions go through loadUrl, which
 * turns text into an address or a search URL. The fragment observes HistoryCache and the event bus
 * between attach and detach, and takes navigation-button clicks and back presses only between
 * resume and pause. Keyboard, focus and touch callbacks show or hide the suggestion list and
 * switch the activity's editing state.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import com.torsavia.cast.xcast.NoWebViewActivity;
import com.torsavia.cast.xcast.R;
import com.torsavia.cast.xcast.WebBrowser;
import com.torsavia.cast.xcast.view.KeyboardWatcher;
import com.torsavia.cast.xcast.view.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class WebPageFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, Observer, BackPressListener {
    private WebView webView;
    private BrowserWebViewClient webViewClient;
    private BrowserChromeClient chromeClient;
    private AutoCompleteTextView urlInput;
    /**
     * Watches keyboard visibility; attached in onViewCreated and detached in onDestroy.
     */
    private KeyboardWatcher keyboardWatcher;
    /**
     * Recent-history list, shown while the URL bar is empty.
     */
    private RecyclerView suggestionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        HistoryCache.getInstance().addObserver(this);
        EventBus.getInstance().register(this);
    }

    /**
     * Runs on each HistoryCache change, so new lookup results rebuild the activity menu through
     * both clients; ignored once the fragment is no longer alive.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (!isAlive()) {
            return;
        }
        if (chromeClient != null) {
            chromeClient.showMenu();
        }
        if (webViewClient != null) {
            webViewClient.showMenu();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        HistoryCache.getInstance().deleteObserver(this);
        EventBus.getInstance().unregister(this);
    }

    /**
     * Receives AddBookmarkEvent from the event bus and bookmarks the current page once the chrome
     * client exists.
     */
    @Subscribe
    public void addBookmark(EventBus.AddBookmarkEvent event) {
        if (chromeClient != null) {
            chromeClient.addBookmark();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.web_view, container, false);
        } catch (Exception e) {
            // Inflation fails when no WebView implementation is installed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !PackageUtils.isPackageInstalled(getActivity(), "com.android.webview") && !PackageUtils.isPackageInstalled(getActivity(), "com.google.android.webview")) {
                startActivity(new Intent(getActivity(), NoWebViewActivity.class));
                getActivity().finish();
                return null;
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view made again for the same fragment brings a new WebView; the earlier one is released.
        if (webView != null) {
            webView.destroy();
        }
        webView = view.findViewById(R.id.webview);
        suggestionList = view.findViewById(R.id.recyclerView);
        suggestionList.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        RecentHistoryAdapter adapter = new RecentHistoryAdapter(this);
        suggestionList.setAdapter(adapter);
        // The same list given to the adapter is indexed on click, offset by the header.
        final ArrayList<HistoryEntry> history = new HistoryDatabase().getRecent(2);
        adapter.setItems(history);
        adapter.setItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the list header.
                if (position == 0) {
                    return;
                }
                suggestionList.setVisibility(View.GONE);
                final FragmentActivity activity = getActivity();
                if (activity == null || !(activity instanceof WebBrowser)) {
                    return;
                }
                ((WebBrowser)activity).setSuggestionsVisible(false);
                ((WebBrowser)activity).setUrlBarText(history.get(position - 1).getUrl());
                // e.g. position 1 opens history.get(0) and position 2 opens history.get(1).
                loadUrl(history.get(position - 1).getUrl());
            }
        });
        // JavaScript and DOM storage are on, and zoom works by pinch with the on-screen controls
        // hidden.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Together these let script-opened windows reach BrowserChromeClient.onCreateWindow, where
        // popup blocking applies.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // setMixedContentMode exists only from Lollipop; compatibility mode lets some insecure
        // subresources load on secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Both clients share this fragment and WebView; the chrome client also serves bookmark
        // events.
        webViewClient = new BrowserWebViewClient(webView, this);
        webView.setWebViewClient(webViewClient);
        chromeClient = new BrowserChromeClient(this, webView);
        webView.setWebChromeClient(chromeClient);

        webView.setOnTouchListener(this);
        Bundle extra = getArguments();
        // An 'extraUrl' argument opens that page at once and hides the suggestions; without one
        // the suggestion list is shown.
        if (extra != null && !TextUtils.isEmpty(extra.getString("extraUrl"))) {
            suggestionList.setVisibility(View.GONE);
            loadUrl(extra.getString("extraUrl"));
        } else {
            suggestionList.setVisibility(View.VISIBLE);
        }
        final FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            urlInput = ((WebBrowser)activity).getUrlInput();
            if (urlInput != null) {
                urlInput.addTextChangedListener(this);
                urlInput.setOnFocusChangeListener(this);
                // Editing mode is switched on 300 ms later by a runnable posted to the URL input.
                urlInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((WebBrowser)activity).setEditing(true);
                    }
                }, 300L);
            }
        }
        keyboardWatcher = new KeyboardWatcher();
        keyboardWatcher.attach(this);
        // When the keyboard closes, suggestions are hidden, and if no page has loaded yet the
        // activity returns home.
        keyboardWatcher.setListener(new KeyboardWatcher.Listener() {
            @Override
            public void onKeyboardToggled(boolean visible) {
                if (!visible) {
                    ((WebBrowser)getActivity()).setSuggestionsVisible(false);
                    if (webView == null || webView.getUrl() == null) {
                        ((WebBrowser) getActivity()).goHome();
                    }

                }
            }
        });
    }

    /**
     * Turns user text into a URL and loads it, cancelling any load in progress; empty text is
     * ignored. After SearchUrlBuilder.normalize, a result starting with 'www' gets an https
     * scheme, and one not starting with 'http' (which also covers 'https') becomes a search for
     * the original text rather than the normalized one.
     */
    private void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Log.i("inputurl__", url);
        String original = url;
        url = SearchUrlBuilder.normalize(url, true, url + SearchUrlBuilder.SUFFIX);
        Log.i("inputurl__", url);
        if (url.startsWith("www")) {
            url = "https://" + url;
            Analytics.logEvent("WebPage", "load_url/" + url);
        } else if (!url.startsWith("http")) {
            // Anything that is not an address is treated as a search query.
            Analytics.logEvent("WebPage", "search/keyword" + url);
            // e.g. if this branch is reached for the input 'red shoes', the query is red%20shoes.
            url = "https://www.google.com/search?q=" + Uri.encode(original);
        }
        if (suggestionList != null) {
            suggestionList.setVisibility(View.GONE);
        }
        webView.stopLoading();
        webView.loadUrl(url);
    }

    /**
     * Mirrors the WebView's history onto the activity's back and forward buttons and enables
     * refresh.
     */
    private void updateNavigationState() {
        if (webView == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            ((WebBrowser) activity).setBackEnabled(webView.canGoBack());
            ((WebBrowser) activity).setForwardEnabled(webView.canGoForward());
            ((WebBrowser) activity).setRefreshEnabled(true);
        }

    }

    /**
     * Receives the activity's navigation-button clicks while resumed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                Analytics.logEvent("WebPage", "backward");
                goBack();
                // The back and forward buttons are refreshed right after each step.
                updateNavigationState();
                break;
            case R.id.forward:
                Analytics.logEvent("WebPage", "forward");
                goForward();
                updateNavigationState();
                break;
            case R.id.refresh:
                Analytics.logEvent("WebPage", "refresh");
                reload();
                break;
            case com.dalrarix.lib.R.id.home:
                // Cached results and pending history lookups are discarded before going home.
                HistoryCache.getInstance().clear();
                HistoryManager.getInstance().cancel();
                Analytics.logEvent("WebPage", "home");
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof WebBrowser) {
                    ((WebBrowser) activity).goHome();
                }
                break;
            case R.id.back:
                hideSuggestions();
                break;
        }
    }

    /**
     * Returns true only if editing was on, after closing the suggestions and ending editing.
     */
    private boolean hideSuggestions() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            if (((WebBrowser) activity).isEditing()) {
                ((WebBrowser) activity).setSuggestionsVisible(false);
                ((WebBrowser) activity).setEditing(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether a step back was taken.
     */
    private boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Returns whether a step forward was taken.
     */
    private boolean goForward() {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
            return true;
        }
        return false;
    }

    public void reload() {
        if (webView == null) {
            return;
        }
        webView.reload();
    }

    /**
     * Stops loading, pauses the WebView and stops taking navigation clicks and back presses;
     * onResume restores both registrations.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            ((WebBrowser) activity).removeNavigationClickListener(this);
            ((WebBrowser) activity).removeBackPressListener(this);
        }
    }

    /**
     * Registers for back presses and navigation clicks, shows the navigation bar and leaves home
     * mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof WebBrowser) {
            ((WebBrowser) activity).addBackPressListener(this);
            ((WebBrowser) activity).addNavigationClickListener(this);
            ((WebBrowser) activity).setNavigationBarVisibility(View.VISIBLE);
            ((WebBrowser) activity).setHomeMode(false);
        }
    }

    /**
     * Releases the WebView and the URL-input and keyboard listeners added in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        if (urlInput != null) {
            urlInput.removeTextChangedListener(this);
            urlInput.setOnFocusChangeListener(null);
        }
        if (keyboardWatcher != null) {
            keyboardWatcher.detach(this);
            keyboardWatcher.setListener(null);
        }
    }

    /**
     * With nothing to go back to, the activity is sent home and false is returned; otherwise the
     * WebView steps back and true is returned.
     */
    @Override
    public boolean handleBackPress() {
        if (webView == null || !webView.canGoBack()) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof WebBrowser) {
                ((WebBrowser) activity).goHome();
            }
            return false;
        }
        return goBack();
    }

    /**
     * Any touch on the page closes the suggestions and ends editing; returning false leaves the
     * touch to the WebView.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            ((WebBrowser) activity).setSuggestionsVisible(false);
            ((WebBrowser) activity).setEditing(false);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Clearing the URL bar shows the suggestions, and any typed character hides them.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            suggestionList.setVisibility(View.VISIBLE);
        } else {
            suggestionList.setVisibility(View.GONE);
        }
    }

    /**
     * Losing focus with an empty URL bar ends editing and hides the list; any other change sets
     * editing again only when it is already on.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof WebBrowser)) {
            return;
        }
        if (!hasFocus && v instanceof AppCompatAutoCompleteTextView && TextUtils.isEmpty(((AppCompatAutoCompleteTextView) v).getText())) {
            ((WebBrowser) activity).setEditing(false);
            if (suggestionList != null) {
                suggestionList.setVisibility(View.GONE);
            }
        } else {
            if (((WebBrowser) activity).isEditing()) {
                ((WebBrowser) activity).setEditing(true);
            }
        }
    }

    /**
     * Shows the browser menu while a page is open, undoing HomeFragment's hiding.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isAlive()) {
            ((WebBrowser) getActivity()).setBrowserMenuVisible(true);
        }
    }
}
