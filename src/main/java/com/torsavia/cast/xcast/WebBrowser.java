/*
 * Hosts one fragment at a time in R.id.container, either HomeFragment or WebPageFragment; goHome
 * and loadPage swap between them synchronously. The fragments drive the activity's chrome through
 * its public setters (progress bar, URL text, back/forward/refresh state, home mode, menu
 * visibility). They also register for navigation-button clicks and back presses, which the
 * activity only fans out to them. The URL bar feeds typed text to the suggestion adapter as a
 * keyword and submits on Go, on Enter or on a suggestion tap through submit. The options menu
 * reads the HistoryCache records to label and list the media found on the page, and a picked
 * record is cast through CastDeviceAdapter.
 */
package com.torsavia.cast.xcast;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.AppDialogs;
import unnamed.AutoCompleteAdapter;
import unnamed.BackPressListener;
import unnamed.CastDeviceAdapter;
import unnamed.EventBus;
import unnamed.HistoryCache;
import unnamed.HistoryDatabase;
import unnamed.HistoryEntry;
import unnamed.HistoryManager;
import unnamed.HistoryRecord;
import unnamed.HomeFragment;
import unnamed.TimeFormat;
import unnamed.Toaster;
import unnamed.WebPageFragment;

/**
 * The in-app browser (extra "extra_url" opens that page): a URL bar with suggestions from the
 * history, a progress bar, the home grid or a page, and a navigation bar that the page handles.
 */
public class WebBrowser extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        TextView.OnEditorActionListener, TextWatcher, AutoCompleteAdapter.OnSuggestionClickListener {

    /** True from a page's load until media is found on it. */
    public boolean detectionPending;

    private AutoCompleteTextView urlInput;
    private AutoCompleteAdapter suggestionAdapter;
    private ProgressBar progressBar;
    private View navigationBar;
    private View editBackButton;
    /**
     * The last inflated options menu. It stays null until onCreateOptionsMenu runs.
     */
    private Menu menu;
    /**
     * Whether the URL bar is in edit mode. It changes only through setEditing.
     */
    private boolean editing;
    /**
     * Set by the fragments through setHomeMode. It decides what a tap on the URL bar does and
     * whether back may leave the activity.
     */
    private boolean homeMode;
    /**
     * Kept so the visibility can be applied again when the menu is created later or rebuilt.
     */
    private boolean browserMenuVisible;
    /**
     * Fragments add themselves here; the add method ignores duplicates, so each listener is called
     * once per click.
     */
    private final ArrayList<View.OnClickListener> navigationClickListeners = new ArrayList<>();
    private final ArrayList<BackPressListener> backPressListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        urlInput = (AutoCompleteTextView) findViewById(R.id.url_input);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        navigationBar = findViewById(R.id.navigation_bar);
        editBackButton = findViewById(R.id.back);
        // All five buttons, including the edit-cancel back button, go to onClick, which hands the
        // view to every registered listener.
        for (int id : new int[]{R.id.go_back, R.id.forward, R.id.refresh, R.id.home, R.id.back}) {
            findViewById(id).setOnClickListener(this);
        }
        ArrayList<String> suggestions = new ArrayList<>();
        // Suggestions are the URLs of at most 100 recent history entries, read once here.
        for (HistoryEntry entry : new HistoryDatabase().getRecent(100)) {
            suggestions.add(entry.getUrl());
        }
        suggestionAdapter = new AutoCompleteAdapter(urlInput, suggestions, this);
        urlInput.setAdapter(suggestionAdapter);
        urlInput.addTextChangedListener(this);
        urlInput.setOnEditorActionListener(this);
        urlInput.setOnTouchListener(this);
        // On recreation the fragment manager restores the shown fragment, so the intent is opened
        // only on a fresh start.
        if (savedInstanceState == null) open(getIntent());
    }

    /** The one browser window (a single task) opens the page that Bookmarks or History hand it. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that a later getIntent returns this newer intent.
        setIntent(intent);
        open(intent);
    }

    private void open(Intent intent) {
        String url = intent.getStringExtra("extra_url");
        // A missing or empty URL shows the home grid.
        if (TextUtils.isEmpty(url)) {
            goHome();
        } else {
            loadPage(url);
            setUrlBarText(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared records of found media that the media menu counts, and cancels
        // HistoryManager's work; both are singletons that outlive this activity.
        HistoryCache.getInstance().clear();
        HistoryManager.getInstance().cancel();
    }

    /** Shows the home grid. */
    public void goHome() {
        detectionPending = false;
        showFragment(new HomeFragment());
    }

    /** Opens a page for the input (an address or words to search); none shows the recent history. */
    public void loadPage(String url) {
        // Detection waits only when there is an address to load. A null input shows the history
        // instead.
        detectionPending = !TextUtils.isEmpty(url);
        Bundle args = new Bundle();
        // This argument key is extraUrl, not the intent's extra_url.
        args.putString("extraUrl", url);
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        if (!isFinishing()) {
            // Replaces whatever is shown and commits at once, so the new fragment exists when this
            // returns. Allowing state loss keeps the commit from throwing after the state was
            // saved. Nothing happens while the activity is finishing.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNowAllowingStateLoss();
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public AutoCompleteTextView getUrlInput() {
        return urlInput;
    }

    public void setUrlBarText(String text) {
        // Without the adapter, so the suggestions do not open for a text the user did not type.
        urlInput.setAdapter(null);
        urlInput.setText(text);
        urlInput.setAdapter(suggestionAdapter);
    }

    public void setBackEnabled(boolean enabled) {
        findViewById(R.id.go_back).setEnabled(enabled);
    }

    public void setForwardEnabled(boolean enabled) {
        findViewById(R.id.forward).setEnabled(enabled);
    }

    public void setRefreshEnabled(boolean enabled) {
        findViewById(R.id.refresh).setEnabled(enabled);
    }

    public void setSuggestionsVisible(boolean visible) {
        if (visible) {
            urlInput.showDropDown();
        } else {
            urlInput.dismissDropDown();
        }
    }

    public void setNavigationBarVisibility(int visibility) {
        navigationBar.setVisibility(visibility);
    }

    public void setHomeMode(boolean homeMode) {
        this.homeMode = homeMode;
    }

    public boolean isEditing() {
        return editing;
    }

    /** Editing of an empty or focused bar shows the cancel button and the keyboard. */
    public void setEditing(boolean editing) {
        this.editing = editing;
        if (!editing) {
            editBackButton.setVisibility(View.GONE);
            urlInput.dismissDropDown();
            urlInput.clearFocus();
            TimeFormat.setKeyboardVisible(this, urlInput, false);
        } else if (urlInput.length() == 0 || urlInput.hasFocus()) {
            editBackButton.setVisibility(View.VISIBLE);
            urlInput.requestFocus();
            TimeFormat.setKeyboardVisible(this, urlInput, true);
        }
    }

    public void addNavigationClickListener(View.OnClickListener listener) {
        if (!navigationClickListeners.contains(listener)) {
            navigationClickListeners.add(listener);
        }
    }

    public void removeNavigationClickListener(View.OnClickListener listener) {
        navigationClickListeners.remove(listener);
    }

    public void addBackPressListener(BackPressListener listener) {
        if (!backPressListeners.contains(listener)) {
            backPressListeners.add(listener);
        }
    }

    public void removeBackPressListener(BackPressListener listener) {
        backPressListeners.remove(listener);
    }

    @Override
    public void onClick(View v) {
        // Iterates over a copy, so a listener may remove itself or add another during dispatch
        // without a ConcurrentModificationException.
        for (View.OnClickListener listener : new ArrayList<>(navigationClickListeners)) {
            listener.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        // A page that cannot go back sends the browser home; only the home screen lets back leave.
        boolean wasHome = homeMode;
        for (BackPressListener listener : new ArrayList<>(backPressListeners)) {
            // The first listener that returns true consumes the press, and later listeners are not
            // asked.
            if (listener.handleBackPress()) {
                return;
            }
        }
        // On a page where no listener consumes the press, back does nothing.
        if (wasHome) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tapping the URL bar on the home screen opens an empty page with the recent history;
        // on a page it starts editing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (homeMode) {
                loadPage(null);
            } else {
                urlInput.requestFocus();
                setEditing(true);
            }
        }
        // Returns false so the text view still handles the touch itself, such as placing the
        // cursor.
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so IME_ACTION_GO alone submits. IME_NULL submits only for the
        // Enter key's down event, so the matching up event cannot submit a second time.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL
                && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            submit(urlInput.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * The list passed in has no row for the keyword, so position 3 takes items.get(2).
     */
    @Override
    public void onSuggestionClick(ArrayList<String> items, int position) {
        // Row 0 is the typed keyword itself.
        submit(position == 0 ? urlInput.getText().toString() : items.get(position - 1));
    }

    private void submit(String input) {
        // Blank or whitespace-only input is ignored; "  a.com " is shown and loaded as "a.com".
        if (TextUtils.isEmpty(input.trim())) {
            return;
        }
        setUrlBarText(input.trim());
        // Leaves edit mode, hiding the cancel button, the drop-down and the keyboard, before the
        // page loads.
        setEditing(false);
        loadPage(input.trim());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every text change, including one from setUrlBarText, updates the adapter's keyword.
        // setUrlBarText only detaches the adapter, so the drop-down stays closed.
        suggestionAdapter.setKeyword(s.toString());
    }

    /** Page-only entries (found media, add bookmark, feedback) show while a page is on. */
    public void setBrowserMenuVisible(boolean visible) {
        browserMenuVisible = visible;
        // Before the menu exists, only the flag is kept; onPrepareOptionsMenu applies it later.
        if (menu != null) {
            menu.findItem(R.id.media_found).setVisible(visible);
            menu.findItem(R.id.add_bookmark).setVisible(visible);
            menu.findItem(R.id.feedback).setVisible(visible);
        }
    }

    public void refreshMenu() {
        // Rebuilding the menu runs onPrepareOptionsMenu, which refreshes the found-media title.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_browser, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int found = HistoryCache.getInstance().getRecords().size();
        // With 3 records the title is media_found formatted with 3. With none, it reads detecting
        // while detectionPending is true and media_none otherwise.
        menu.findItem(R.id.media_found).setTitle(found > 0 ? getString(R.string.media_found, found)
                : getString(detectionPending ? R.string.detecting_media : R.string.media_none));
        // Applies the page-only entries again to this prepared menu.
        setBrowserMenuVisible(browserMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.media_found:
                showFoundMedia();
                return true;
            case R.id.add_bookmark:
                // Only posts an event; a subscriber to AddBookmarkEvent does the adding.
                EventBus.getInstance().post(new EventBus.AddBookmarkEvent());
                return true;
            case R.id.bookmarks:
                BookmarkActivity.start(this);
                return true;
            case R.id.history:
                HistoryActivity.start(this);
                return true;
            case R.id.feedback:
                // The feedback dialog receives the URL bar's current text.
                AppDialogs.showWebBrowserFeedbackDialog(this, urlInput.getText().toString());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Lists the media found on the page; picking one casts it. */
    private void showFoundMedia() {
        final ArrayList<HistoryRecord> records = HistoryCache.getInstance().getRecords();
        if (records.isEmpty()) {
            Toaster.showToast(R.string.no_media_found);
            return;
        }
        // Each row shows the record's title, a line break, then the last path segment of its URL;
        // a URL ending in /movies/clip.mp4 shows clip.mp4.
        String[] names = new String[records.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = records.get(i).getTitle() + "\n" + Uri.parse(records.get(i).getUrl()).getLastPathSegment();
        }
        new AlertDialog.Builder(this).setTitle(R.string.pick_media).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index, the same index as in records, which is captured
                // as final for this listener.
                CastDeviceAdapter.castItem(WebBrowser.this, records.get(which));
            }
        }).show();
    }
}
