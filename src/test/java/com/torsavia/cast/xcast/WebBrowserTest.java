/*
 * Drives the browser, bookmark and history screens under Robolectric as a user and the web engine
 * would. Each screen starts through open or start, which record its controller so closeScreens can
 * tear it down after the test. Engine events are simulated by calling the WebViewClient and
 * WebChromeClient that the screen installed on its WebView. Results are read back through the
 * ShadowWebView, toasts, dialogs and started intents. Bookmarks and history are seeded through
 * BookmarkStore and HistoryDatabase before a screen opens. Setting the preference "cvlfcf" to true
 * is what lifts the three-bookmark cap and lets history rows open pages.
 */
package com.torsavia.cast.xcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import com.torsavia.cast.core.device.ConnectableDevice;
import com.torsavia.cast.xcast.ad.AdItem;
import com.torsavia.cast.xcast.ad.AdManager;
import com.torsavia.cast.xcast.player.MediaItem;
import com.torsavia.cast.xcast.player.PlayerManager;

import unnamed.AutoCompleteAdapter;
import unnamed.BookmarkStore;
import unnamed.HistoryDatabase;
import unnamed.HistoryEntry;
import unnamed.HomeFragment;
import unnamed.Preferences;
import unnamed.PopupBlockSettings;
import unnamed.WebPageFragment;

/** The in-app browser, its bookmarks and history, driven as a user and the web engine would. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    /**
     * Holds every controller that start created, in start order, so closeScreens can reach each
     * screen a test opened, including ones the test never kept a reference to.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Sets the static AdManager "instance" to null, so an ad delivered in an earlier test cannot
     * change the row counts that the ad tests at the end assert.
     */
    @Before
    public void noAdYet() {
        TestViews.resetStatic(AdManager.class, "instance");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            // Takes each screen through the remaining lifecycle steps in the order the system
            // uses.
            controller.pause().stop().destroy();
        }
    }

    /**
     * With a null url the intent carries no "extra_url", and the browser starts on HomeFragment.
     * Otherwise the screen opens on that address.
     */
    private <T extends Activity> T open(Class<T> screen, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (url != null) {
            intent.putExtra("extra_url", url);
        }
        return start(screen, intent);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, resume and makes the window visible. The main looper is then
        // idled so that fragment transactions and the first load posted during startup have run
        // before the test reads any view.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        idleMainLooper();
        return controller.get();
    }

    private static WebView webView(WebBrowser browser) {
        return (WebView) browser.findViewById(R.id.webview);
    }

    /**
     * Exposes what the shadow records (the last loaded URL, the installed clients, and the back,
     * forward and reload counts), so the browser is observed without a real engine.
     */
    private static ShadowWebView engine(WebBrowser browser) {
        return shadowOf(webView(browser));
    }

    /**
     * Whatever fragment occupies R.id.container: HomeFragment at home and WebPageFragment on a
     * page.
     */
    private static Fragment shown(WebBrowser browser) {
        return browser.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // A RecyclerView binds view holders only during layout, so each call measures and lays the
        // list out at 1080 by 4000 pixels before it is used. The height leaves room for every
        // position these tests index. Without this pass, findViewHolderForAdapterPosition returns
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View row(Activity activity, int position) {
        // A position that was not laid out gives a null holder, and this line then throws
        // NullPointerException.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Menu menu(WebBrowser browser) {
        // The menu is rebuilt and the looper idled first, so item titles such as the media count
        // reflect the current state when they are read.
        browser.refreshMenu();
        idleMainLooper();
        return ((Toolbar) browser.findViewById(R.id.toolbar)).getMenu();
    }

    private static void type(WebBrowser browser, String input) {
        AutoCompleteTextView urlInput = browser.getUrlInput();
        urlInput.setText(input);
        // Sends the Go action as the keyboard would. The screen then decides between an address
        // and a search, and the idle lets the resulting load run.
        urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        idleMainLooper();
    }

    private static Intent next(Activity activity) {
        // Robolectric removes the intent from its queue when it returns it, so each call yields
        // the next started activity, or null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void addHistory(String title, String url) {
        HistoryEntry entry = new HistoryEntry();
        entry.setTitle(title);
        entry.setUrl(url);
        // Entries are written in call order through a fresh HistoryDatabase each time, and later
        // calls count as newer in the recent lists the tests read.
        new HistoryDatabase().add(entry);
    }

    @Test
    public void homeShowsTheSitesLoadsATappedOneAndOpensTheGuide() {
        WebBrowser browser = open(WebBrowser.class, null);
        // The home grid lists eight sites, and the navigation bar stays hidden until a page is
        // shown.
        assertEquals(8, list(browser).getAdapter().getItemCount());
        assertEquals(View.GONE, browser.findViewById(R.id.navigation_bar).getVisibility());
        assertEquals("YouTube", text(row(browser, 0), R.id.title));

        row(browser, 0).performClick();
        idleMainLooper();
        assertTrue(shown(browser) instanceof WebPageFragment);
        assertEquals("https://m.youtube.com", engine(browser).getLastLoadedUrl());
        assertEquals("https://m.youtube.com", browser.getUrlInput().getText().toString());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.navigation_bar).getVisibility());

        // With no page to go back to, back goes home rather than leaving.
        browser.onBackPressed();
        idleMainLooper();
        assertTrue(shown(browser) instanceof HomeFragment);
        assertFalse(browser.isFinishing());

        // The guide is a single dialog whose positive button moves it through its pages: open,
        // then play, then a last page.
        View howToUse = browser.findViewById(R.id.how_to_use);
        howToUse.performClick();
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView page = (TextView) guide.findViewById(android.R.id.message);
        assertEquals(browser.getString(R.string.guide_page_open), page.getText().toString());
        guide.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(browser.getString(R.string.guide_page_play), page.getText().toString());
        guide.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The last page marks the guide as seen.
        assertEquals(View.GONE, howToUse.getVisibility());
        assertTrue(Preferences.getBoolean("how_to_use", false));
        // A further positive click on the last page closes the dialog.
        guide.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertFalse(guide.isShowing());

        // At home, back finishes the activity, unlike back on a page.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void typingLoadsAnAddressOrASearchAndTheRecentHistoryCanBeCleared() {
        addHistory("One", "https://one.example/");
        addHistory("Two", "https://two.example/");
        addHistory("Three", "https://three.example/");
        WebBrowser browser = open(WebBrowser.class, null);

        // Tapping the URL bar at home opens an empty page with the two newest entries.
        browser.getUrlInput().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idleMainLooper();
        assertTrue(shown(browser) instanceof WebPageFragment);
        // The three rows are a header at position 0 plus the two newest entries, newest first.
        // That is why "Three" is at 1 and "Two" at 2, and "One" is not shown.
        assertEquals(3, list(browser).getAdapter().getItemCount());
        assertEquals("Three", text(row(browser, 1), R.id.title));
        assertEquals("Two", text(row(browser, 2), R.id.title));

        // Closing a row removes the entry from the database as well. The list keeps the header and
        // "Two" (count 2), and the database keeps "One" and "Two".
        row(browser, 1).findViewById(R.id.close).performClick();
        assertEquals(2, list(browser).getAdapter().getItemCount());
        assertEquals(2, new HistoryDatabase().getRecent(10).size());
        // The clear control on the header empties both the database and the list, header included,
        // so the count drops to 0.
        row(browser, 0).findViewById(R.id.clear).performClick();
        assertEquals(0, list(browser).getAdapter().getItemCount());
        assertTrue(new HistoryDatabase().getRecent(10).isEmpty());

        type(browser, "www.example.com");
        assertEquals("https://www.example.com", engine(browser).getLastLoadedUrl());
        type(browser, "cast videos");
        assertEquals("https://www.google.com/search?q=cast%20videos", engine(browser).getLastLoadedUrl());

        // Input that is only whitespace loads nothing, and the same fragment instance stays shown.
        Fragment page = shown(browser);
        type(browser, "  ");
        assertSame(page, shown(browser));

        // Suggestions made without a list filter to nothing rather than failing.
        final boolean[] filtered = new boolean[1];
        // A Filter works off the main thread and delivers its result through the main looper.
        // waitFor therefore idles that looper until the listener sets the flag, and fails after
        // about five seconds if it never does.
        new AutoCompleteAdapter(browser.getUrlInput(), null, null).getFilter().filter("one", count -> filtered[0] = true);
        TestViews.waitFor(() -> filtered[0]);
    }

    @Test
    public void aPageShowsProgressAndNavigates() {
        WebBrowser browser = open(WebBrowser.class, "https://a.example/2");
        WebView view = webView(browser);
        WebChromeClient chrome = engine(browser).getWebChromeClient();
        // A progress below 100 shows the bar with that value, and 100 hides it.
        chrome.onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, browser.getProgressBar().getVisibility());
        assertEquals(40, browser.getProgressBar().getProgress());
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, browser.getProgressBar().getVisibility());

        // After two pushed entries the shadow's current page is the second, so back is possible
        // and forward is not. The buttons are checked after the onLoadResource callback, so that
        // callback must leave them in this state.
        engine(browser).pushEntryToHistory("https://a.example/1");
        engine(browser).pushEntryToHistory("https://a.example/2");
        engine(browser).getWebViewClient().onLoadResource(view, "https://a.example/app.css");
        assertTrue(browser.findViewById(R.id.go_back).isEnabled());
        assertFalse(browser.findViewById(R.id.forward).isEnabled());

        // Each button forwards to the engine exactly once. After one goBack the forward button
        // becomes enabled.
        browser.findViewById(R.id.go_back).performClick();
        assertEquals(1, engine(browser).getGoBackInvocations());
        assertTrue(browser.findViewById(R.id.forward).isEnabled());
        browser.findViewById(R.id.forward).performClick();
        assertEquals(1, engine(browser).getGoForwardInvocations());
        browser.findViewById(R.id.refresh).performClick();
        assertEquals(1, engine(browser).getReloadInvocations());
        // The home button replaces the page with HomeFragment. The idle lets that fragment
        // transaction run.
        browser.findViewById(R.id.home).performClick();
        idleMainLooper();
        assertTrue(shown(browser) instanceof HomeFragment);
    }

    @Test
    public void aPageBlocksPopUpsAdHostsWarnsOfSslAndCancelsScriptDialogs() {
        WebBrowser browser = open(WebBrowser.class, "https://a.example/");
        WebView view = webView(browser);
        WebChromeClient chrome = engine(browser).getWebChromeClient();

        // With blocking on, the popup's first page does not replace the main page. Instead a
        // snackbar offers it, and its action loads the popup URL in the main view.
        PopupBlockSettings.getInstance().setPopupBlockEnabled(true);
        openPopUp(chrome, view, "https://popup.example/1");
        assertEquals("https://a.example/", engine(browser).getLastLoadedUrl());
        View open = browser.findViewById(R.id.snackbar_action);
        assertEquals(browser.getString(R.string.tap_to_open), ((TextView) open).getText().toString());
        open.performClick();
        assertEquals("https://popup.example/1", engine(browser).getLastLoadedUrl());
        // With blocking off, the popup's URL is loaded in the main view straight away.
        PopupBlockSettings.getInstance().setPopupBlockEnabled(false);
        openPopUp(chrome, view, "https://popup.example/2");
        assertEquals("https://popup.example/2", engine(browser).getLastLoadedUrl());
        PopupBlockSettings.getInstance().setPopupBlockEnabled(true);

        WebViewClient client = engine(browser).getWebViewClient();
        // A request to an ad host gets a non-null response whose body is empty, so read returns -1
        // at once. An ordinary asset returns null, which tells the WebView to fetch it itself.
        WebResourceResponse blocked = client.shouldInterceptRequest(view, "https://ads.g.doubleclick.net/pagead/ad.js");
        assertNotNull(blocked);
        assertEquals(-1, read(blocked));
        assertNull(client.shouldInterceptRequest(view, "https://a.example/app.js"));

        final boolean[] proceeded = new boolean[1];
        // The handler only records proceed. Pressing the warning's positive button must reach it,
        // after the idle lets any posted work run.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://a.example/"));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(proceeded[0]);

        JsResult alert = ShadowJsPromptResult.newInstance();
        JsResult confirm = ShadowJsPromptResult.newInstance();
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        // Each script dialog is cancelled, and true is returned, telling the engine the app
        // handled it rather than showing its own dialog.
        assertTrue(chrome.onJsAlert(view, "https://a.example/", "hi", alert));
        assertTrue(chrome.onJsConfirm(view, "https://a.example/", "sure?", confirm));
        assertTrue(chrome.onJsPrompt(view, "https://a.example/", "name?", "", prompt));
        assertTrue(shadowOf(alert).wasCancelled() && shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled());
    }

    private static void openPopUp(WebChromeClient chrome, WebView view, String url) {
        // onCreateWindow must return true and place a new WebView in the transport carried by the
        // message. The popup's first onPageStarted then carries the URL the browser acts on.
        WebView.WebViewTransport transport = view.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(view, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popUp = transport.getWebView();
        shadowOf(popUp).getWebViewClient().onPageStarted(popUp, url, null);
        idleMainLooper();
    }

    private static int read(WebResourceResponse response) {
        try {
            // Reads a single byte, which is enough to tell an empty body (-1) from one with
            // content.
            return response.getData().read();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void mediaLoadedByAPageIsListedAndPickingItCastsIt() {
        WebBrowser browser = open(WebBrowser.class, "https://a.example/watch");
        WebView view = webView(browser);
        assertEquals(browser.getString(R.string.detecting_media), menu(browser).findItem(R.id.media_found).getTitle().toString());
        WebViewClient client = engine(browser).getWebViewClient();
        // Of these four loads, only the .mp4 (despite its query string) and the .m3u8 count. The
        // image and the URL without an extension are skipped, giving the "2" in the title below.
        client.onLoadResource(view, "https://cdn.example/v/clip.mp4?token=1");
        client.onLoadResource(view, "https://cdn.example/v/live.m3u8");
        client.onLoadResource(view, "https://cdn.example/v/poster.png");
        client.onLoadResource(view, "https://cdn.example/v/data");
        idleMainLooper();
        Menu menu = menu(browser);
        assertEquals(browser.getString(R.string.media_found, 2), menu.findItem(R.id.media_found).getTitle().toString());
        assertFalse(browser.detectionPending);

        menu.performIdentifierAction(R.id.media_found, 0);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, choices.getAdapter().getCount());
        // A connected device set on PlayerManager is what makes picking a choice start
        // ControlActivity. It is cleared right after, because PlayerManager is reached through
        // getInstance and could otherwise carry the device into later tests.
        ConnectableDevice tv = new ConnectableDevice("TV");
        tv.connect();
        idleMainLooper();
        PlayerManager.getInstance().setDevice(tv);
        shadowOf(choices).performItemClick(0);
        idleMainLooper();
        PlayerManager.getInstance().setDevice(null);
        Intent control = next(browser);
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        // The MediaItem passed in the "data" extra keeps the full URL with its query, and its MIME
        // type is video/mp4.
        MediaItem cast = (MediaItem) control.getSerializableExtra("data");
        assertEquals("https://cdn.example/v/clip.mp4?token=1", cast.getUrl());
        assertEquals("video/mp4", cast.getMimeType());
    }

    private void bookmarkPage(String url) {
        // Each call opens another browser, which stays open until closeScreens runs.
        WebBrowser browser = open(WebBrowser.class, url);
        menu(browser).performIdentifierAction(R.id.add_bookmark, 0);
    }

    @Test
    public void bookmarksAreStoredOnceCappedAtThreeWithoutTheEntitlementAndOpen() {
        WebBrowser browser = open(WebBrowser.class, "https://a.example/1");
        // The first add on a URL gives the added toast, and a second add on the same URL gives the
        // exists toast, so the store holds one bookmark for it.
        menu(browser).performIdentifierAction(R.id.add_bookmark, 0);
        assertEquals(browser.getString(R.string.boo_added), ShadowToast.getTextOfLatestToast());
        menu(browser).performIdentifierAction(R.id.add_bookmark, 0);
        assertEquals(browser.getString(R.string.boo_exists), ShadowToast.getTextOfLatestToast());
        BookmarkStore.Bookmark stored = new BookmarkStore().getAll().get(0);
        assertEquals("https://a.example/1", stored.getUrl());
        assertEquals(webView(browser).getTitle(), stored.getTitle());

        bookmarkPage("https://a.example/2");
        bookmarkPage("https://a.example/3");
        // Pages 2 and 3 bring the store to three. The fourth add is refused, the count stays 3,
        // and a snackbar offers the premium screen instead.
        WebBrowser fourth = open(WebBrowser.class, "https://a.example/4");
        menu(fourth).performIdentifierAction(R.id.add_bookmark, 0);
        idleMainLooper();
        assertEquals(3, new BookmarkStore().getAll().size());
        TextView getPremium = (TextView) fourth.findViewById(R.id.snackbar_action);
        assertEquals(fourth.getString(R.string.get_premium), getPremium.getText().toString());
        getPremium.performClick();
        assertEquals(PremiumActivity.class.getName(), next(fourth).getComponent().getClassName());

        menu(fourth).performIdentifierAction(R.id.bookmarks, 0);
        assertEquals(BookmarkActivity.class.getName(), next(fourth).getComponent().getClassName());
        // A bookmark written straight to the store skips the cap. The list then shows only three
        // rows, with get_more visible, until "cvlfcf" is true. After that it shows all four and
        // hides get_more.
        BookmarkStore.Bookmark extra = new BookmarkStore.Bookmark();
        extra.setTitle("Four");
        extra.setUrl("https://a.example/4");
        extra.setTime(1);
        new BookmarkStore().add(extra);
        BookmarkActivity capped = open(BookmarkActivity.class, null);
        assertEquals(3, list(capped).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, capped.findViewById(R.id.get_more).getVisibility());

        Preferences.putBoolean("cvlfcf", true);
        BookmarkActivity all = open(BookmarkActivity.class, null);
        assertEquals(4, list(all).getAdapter().getItemCount());
        assertEquals(View.GONE, all.findViewById(R.id.get_more).getVisibility());
        row(all, 0).performClick();
        Intent page = next(all);
        assertEquals(WebBrowser.class.getName(), page.getComponent().getClassName());
        // Row 0 opens the browser on the URL of the first bookmark that getAll returns.
        assertEquals(new BookmarkStore().getAll().get(0).getUrl(), page.getStringExtra("extra_url"));
    }

    /** Starts what the screen asked for as the system does: an open single-task screen gets the intent. */
    private Activity follow(Activity from) throws Exception {
        // Only an intent the screen really started is followed. next removes it from the queue, so
        // it cannot be followed twice.
        Intent intent = next(from);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch mode comes from the manifest entry the package manager reports for the target
        // component.
        boolean singleTask = from.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                == ActivityInfo.LAUNCH_SINGLE_TASK;
        for (ActivityController<?> controller : controllers) {
            // Only an unfinished instance of the same class gets the intent through newIntent;
            // otherwise a new screen starts. In the test below the bookmark screen is not yet
            // open, so it starts fresh, while the open browser is handed the intent and returned.
            if (singleTask && screen.isInstance(controller.get()) && !controller.get().isFinishing()) {
                controller.newIntent(intent);
                idleMainLooper();
                return controller.get();
            }
        }
        return start(screen, intent);
    }

    @Test
    public void aBookmarkOpensInTheOpenBrowserWhereAddBookmarkKeepsToThatPage() throws Exception {
        BookmarkStore.Bookmark saved = new BookmarkStore.Bookmark();
        saved.setTitle("Saved");
        saved.setUrl("https://m.example/saved");
        saved.setTime(1);
        new BookmarkStore().add(saved);
        WebBrowser browser = open(WebBrowser.class, "https://a.example/open");
        menu(browser).performIdentifierAction(R.id.bookmarks, 0);
        BookmarkActivity bookmarks = (BookmarkActivity) follow(browser);
        row(bookmarks, 0).performClick();
        // Picking a bookmark finishes the bookmark screen after it asks for the browser.
        assertTrue(bookmarks.isFinishing());
        assertSame(browser, follow(bookmarks));
        assertEquals("https://m.example/saved", engine(browser).getLastLoadedUrl());

        // The bookmark added here is for the page that the delivered intent loaded, not for the
        // page the browser first opened.
        menu(browser).performIdentifierAction(R.id.add_bookmark, 0);
        List<String> urls = new ArrayList<>();
        for (BookmarkStore.Bookmark bookmark : new BookmarkStore().getAll()) urls.add(bookmark.getUrl());
        assertEquals(List.of("https://m.example/saved", "https://m.example/saved"), urls);
        browser.onBackPressed(); // the page: home
        browser.onBackPressed(); // home: the browser closes, with none behind it
        // Every browser this test started must be finishing; no other screen type is checked.
        for (ActivityController<?> controller : controllers) {
            assertTrue(!(controller.get() instanceof WebBrowser) || controller.get().isFinishing());
        }
    }

    @Test
    public void titledPagesAreRecordedAndTheFiftyNewestOpenWithTheEntitlement() {
        WebBrowser browser = open(WebBrowser.class, "https://a.example/titled");
        // Receiving a title records the current URL as the newest history entry.
        engine(browser).getWebChromeClient().onReceivedTitle(webView(browser), "Titled");
        assertEquals("https://a.example/titled", new HistoryDatabase().getRecent(1).get(0).getUrl());
        // Adds 55 more entries, 56 in all, which is more than the list shows.
        for (int i = 0; i < 55; i++) {
            addHistory("Page " + i, "https://b.example/" + i);
        }
        menu(browser).performIdentifierAction(R.id.history, 0);
        assertEquals(HistoryActivity.class.getName(), next(browser).getComponent().getClassName());

        HistoryActivity history = open(HistoryActivity.class, null);
        // 51 rows are the header plus the fifty newest entries. "Page 54", added last, is at row
        // 1, and the titled page is the oldest and so falls outside.
        assertEquals(51, list(history).getAdapter().getItemCount());
        assertEquals("Page 54", text(row(history, 1), R.id.title));
        // Without the "cvlfcf" flag a row opens the premium screen. With it, row 2 ("Page 53")
        // opens its own URL.
        row(history, 1).performClick();
        assertEquals(PremiumActivity.class.getName(), next(history).getComponent().getClassName());

        Preferences.putBoolean("cvlfcf", true);
        row(history, 2).performClick();
        assertEquals("https://b.example/53", next(history).getStringExtra("extra_url"));
    }

    private static View deliverAd(Activity screen) {
        View adView = new TextView(screen);
        AdItem ad = new AdItem(screen);
        // The ad gets its view first and is then handed to AdManager as a loaded ad. The already
        // open screen then shows that view inside a list row.
        ad.onViewLoaded(adView);
        AdManager.getInstance().onAdLoaded(ad);
        return adView;
    }

    private static String opened(Activity screen, int position) {
        // Clicks the row and returns the "extra_url" of the screen it started, so a row that
        // starts nothing fails with NullPointerException.
        row(screen, position).performClick();
        return next(screen).getStringExtra("extra_url");
    }

    @Test
    public void bookmarkRowsCountAroundAnAdAtPositionOne() {
        // Times 0, 1 and 2 make "Mark 2" the newest, and the list shows the newest first.
        for (int i = 0; i < 3; i++) {
            BookmarkStore.Bookmark bookmark = new BookmarkStore.Bookmark();
            bookmark.setTitle("Mark " + i);
            bookmark.setUrl("https://m.example/" + i);
            bookmark.setTime(i);
            new BookmarkStore().add(bookmark);
        }
        BookmarkActivity withAd = open(BookmarkActivity.class, null);
        View adView = deliverAd(withAd);
        // The three bookmarks plus one ad row give 4. With the ad at position 1, row 0 opens "Mark
        // 2" and row 2 opens "Mark 1", so from position 2 on a row shows the bookmark one index
        // earlier.
        assertEquals(4, list(withAd).getAdapter().getItemCount());
        assertSame(adView, ((android.view.ViewGroup) row(withAd, 1)).getChildAt(0));
        assertEquals("https://m.example/2", opened(withAd, 0));
        assertEquals("https://m.example/1", opened(withAd, 2));
    }

    @Test
    public void historyRowsCountFromTheHeaderAroundAnAdAtPositionTwo() {
        // The flag is set so rows open their URLs rather than the premium screen.
        Preferences.putBoolean("cvlfcf", true);
        addHistory("A", "https://h.example/a");
        addHistory("B", "https://h.example/b");
        addHistory("C", "https://h.example/c");
        HistoryActivity withAd = open(HistoryActivity.class, null);
        View adView = deliverAd(withAd);
        // The header, the three entries and the ad give 5. The header is at 0, "C" (newest) at 1,
        // the ad at 2 and "B" at 3. Past the ad, a row's entry is two places back, one for the
        // header and one for the ad.
        assertEquals(5, list(withAd).getAdapter().getItemCount());
        assertSame(adView, ((android.view.ViewGroup) row(withAd, 2)).getChildAt(0));
        assertEquals("https://h.example/c", opened(withAd, 1));
        assertEquals("https://h.example/b", opened(withAd, 3));
    }
}
