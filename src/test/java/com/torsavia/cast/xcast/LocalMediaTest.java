/*
 * Drives the app's start screen, folder lists, music, search, recent videos and casting under
 * Robolectric, against an in-process content provider registered for the "media" authority whose
 * rows setUp builds. Helpers read what a RecyclerView shows by forcing a tall layout and
 * collecting each child's texts. Other helpers tap rows, popup menu items, dialog buttons and
 * options items, idling the main looper after each tap so posted work runs before the next
 * assertion. Casting tests connect a device whose media length comes from a system property, and
 * tearDown clears the player, device, cast queue and that property so none of it carries into the
 * next test. Recent-video tests insert rows straight into the app's SQLite database once the store
 * has created it.
 */
package com.torsavia.cast.xcast;

import static com.torsavia.cast.xcast.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mopub.nativeads.MoPubNative;
import com.torsavia.cast.core.device.ConnectableDevice;
import com.torsavia.cast.core.discovery.DiscoveryManager;
import com.torsavia.cast.xcast.ad.VideoFolderAdManager;
import com.torsavia.cast.xcast.player.PlayerManager;

import java.io.File;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PlaybackListener;
import unnamed.Preferences;
import unnamed.RecentVideoStore;

/** The start's media lists, search and recent videos over MediaStore rows this test provides. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
    /**
     * Each test gets a fresh root folder, so the media files that delete tests check with
     * File.exists never survive from an earlier test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** MediaStore: the rows of the test, by table ("video" or "audio"). */
    public static class Media extends ContentProvider {
        static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor holds only the requested columns, and a column a row lacks comes back as
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows(uri)) {
                // The selection string is ignored: any selection args filter on the first arg
                // equalling _data, so a lookup by path returns only that file's row. Without args
                // every row comes back in insertion order, and the sort order is ignored too.
                if (args != null && !args[0].equals(row.get("_data"))) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<Map<String, Object>> rows = rows(uri);
            int before = rows.size();
            // Removes every row whose _data equals the first arg and reports how many went, so
            // deleting the same path twice returns 0 the second time.
            rows.removeIf(row -> args[0].equals(row.get("_data")));
            return before - rows.size();
        }

        private static List<Map<String, Object>> rows(Uri uri) {
            // computeIfAbsent makes an empty table on first touch, so a query on a table no test
            // filled yields an empty cursor instead of failing.
            return TABLES.computeIfAbsent(uri.getPathSegments().get(1), k -> new ArrayList<>());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Milliseconds, matching System.currentTimeMillis.
     */
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    private File catJump, dogRun, catNap;

    @Before
    public void setUp() throws Exception {
        // The static tables outlive a test, so they are emptied before the provider serves this
        // test's rows.
        Media.TABLES.clear();
        Robolectric.setupContentProvider(Media.class, "media");
        // Granting both read permissions keeps the app's media queries from being refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        // Ages become date_added, and durations are in milliseconds: 65_000 shows as "1:05" and
        // 3_723_000 (1 h, 2 min, 3 s) as "1:02:03". Only the two videos aged hours count as
        // recently added, while Dog Run at 30 days does not.
        catJump = video(1, "Movies", "Cat Jump", HOUR, 65_000, 1920, 1080);
        catNap = video(2, "Camera", "cat nap", 2 * HOUR, 5_000, 640, 480);
        dogRun = video(3, "Movies", "Dog Run", 30 * DAY, 3_723_000, 1280, 720);
        song(4, "Blue Song", "Ann");
        song(5, "Red Song", "Bob");
    }

    private File video(long id, String folder, String title, long age, long duration, int w, int h)
            throws Exception {
        // newFile makes no parent folders, so the folder is created first.
        new File(dir.getRoot(), folder).mkdirs();
        File file = dir.newFile(folder + "/" + title + ".mp4");
        Media.rows(Uri.parse("content://media/external/video/media")).add(row(id, file, title,
                "video/mp4", "duration", duration, "width", w, "height", h,
                "date_added", (System.currentTimeMillis() - age) / 1000));
        return file;
    }

    private void song(long id, String title, String artist) throws Exception {
        Media.rows(Uri.parse("content://media/external/audio/media")).add(row(id,
                dir.newFile(title + ".mp3"), title, "audio/mpeg", "artist", artist, "album_id", id));
    }

    private static Map<String, Object> row(long id, File file, String title, String mime, Object... more) {
        Map<String, Object> row = new HashMap<>();
        row.put("_id", id);
        row.put("_data", file.getPath());
        row.put("title", title);
        row.put("mime_type", mime);
        // The extra values are name/value pairs read two at a time, and a repeated name overwrites
        // the standard key set above.
        for (int i = 0; i < more.length; i += 2) row.put((String) more[i], more[i + 1]);
        return row;
    }

    // ---- the screens ----

    private MainActivity start() {
        // setup() runs the activity through its create, start and resume steps; waiting until a
        // row shows means every test starts after the first list load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> rows(activity).size() > 0);
        return activity;
    }

    /** The texts of each row the screen's list shows. */
    private static List<List<String>> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // A 20000-pixel exact height makes the RecyclerView lay out every row of these short
        // lists, so getChildCount covers the whole list and not just a screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(TestViews.texts(list.getChildAt(i), false, text -> true));
        }
        return rows;
    }

    private static View row(Activity activity, String title) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        List<List<String>> rows = rows(activity);
        // Child i matches text row i because rows() has just laid out this same list; the first
        // row holding the title wins.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError(title + " not shown in " + rows);
    }

    /** Taps the row's more button, then the popup menu's item of that title. */
    private static void more(Activity activity, String title, int menuTitle) {
        row(activity, title).findViewById(R.id.more).performClick();
        // Idling lets the popup menu open before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = TestViews.latestPopupList();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by their shown text, so a menu item whose label differs from the
            // string resource is not found.
            if (menu.getAdapter().getItem(i).toString().equals(activity.getString(menuTitle))) {
                menu.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(menuTitle));
    }

    private static void confirm() {
        // Takes the most recent dialog and assumes it is an AlertDialog with a positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent menu(Activity activity, int id) {
        // The menu item carries only its id; the returned intent is the next activity the screen
        // started, or null if it started none.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    // ---- the jobs ----

    @Test
    public void startListsFoldersAndAFolderItsVideosInEachLayout() {
        MainActivity activity = start();
        List<List<String>> folders = rows(activity);
        // Recently added counts Cat Jump and cat nap, Movies holds Cat Jump and Dog Run, and
        // Camera holds cat nap.
        assertEquals("[[Recently added, 2], [Movies, 2], [Camera, 1]]", folders.toString());

        row(activity, "Movies").performClick();
        // The resolution label comes from the height and the size from width x height: 1920x1080
        // gives "1080P 1920x1080".
        assertEquals("[[Cat Jump, 1:05, 1080P 1920x1080], [Dog Run, 1:02:03, 720P 1280x720]]",
                rows(activity).toString());
        // Each press moves to the next layout, so three presses go through three different row
        // formats before leaving the folder.
        menu(activity, R.id.layout_style);
        assertEquals("[[1:05, Cat Jump], [1:02:03, Dog Run]]", rows(activity).toString());
        menu(activity, R.id.layout_style);
        assertEquals("[Cat Jump, 1:05, mp4 1920x1080]", rows(activity).get(0).toString());

        menu(activity, R.id.layout_style);
        activity.onBackPressed();
        row(activity, "Recently added").performClick();
        // Newest first: Cat Jump (added an hour ago) comes before cat nap (two hours ago).
        assertEquals("Cat Jump", rows(activity).get(0).get(0));
        assertEquals("cat nap", rows(activity).get(1).get(0));
    }

    @Test
    public void videoMenuQueuesPlaysOnPhoneAndDeletes() {
        MainActivity activity = start();
        row(activity, "Movies").performClick();

        more(activity, "Dog Run", R.string.add_to_queue);
        assertEquals(activity.getString(R.string.added_to_queue), ShadowToast.getTextOfLatestToast());

        more(activity, "Dog Run", R.string.play_on_phone);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at the video table URI plus the row's _id, which is 3 for Dog
        // Run.
        assertEquals("content://media/external/video/media/3", view.getData().toString());
        assertEquals("video/mp4", view.getType());

        more(activity, "Dog Run", R.string.delete);
        // The file still exists while the dialog is open, so nothing is deleted before the user
        // confirms.
        assertTrue(dogRun.exists());
        confirm();
        waitFor(() -> !rows(activity).toString().contains("Dog Run"));
        assertFalse(dogRun.exists());
        activity.onBackPressed();
        // Row 0 stays "Recently added", so Movies at index 1 now counts one video.
        waitFor(() -> rows(activity).get(1).equals(List.of("Movies", "1")));
    }

    @Test
    public void musicListsSongsWithArtistsAndItsMenuWorks() {
        MainActivity activity = start();
        menu(activity, R.id.music);
        waitFor(() -> rows(activity).size() == 2);
        assertEquals("[[Blue Song, Ann], [Red Song, Bob]]", rows(activity).toString());

        more(activity, "Blue Song", R.string.add_to_queue); // nothing plays: it is cast at once
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the device picker
        ShadowDialog.getLatestDialog().dismiss();

        more(activity, "Red Song", R.string.delete);
        confirm();
        waitFor(() -> rows(activity).size() == 1);
        // Deleting the song removes its row from the provider's audio table as well as from the
        // screen.
        assertEquals(0, Media.TABLES.get("audio").stream().filter(r -> r.get("title").equals("Red Song")).count());
    }

    @Test
    public void searchListsMatchingTitlesAndNothingForAnEmptyQuery() {
        MainActivity main = start();
        Intent intent = menu(main, R.id.search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = (EditText) search.findViewById(R.id.search_input);

        input.setText("CAT");
        // Matching ignores case: "CAT" finds "Cat Jump" and "cat nap" but not "Dog Run".
        waitFor(() -> rows(search).size() == 2);
        assertEquals("Cat Jump", rows(search).get(0).get(0));
        assertEquals("cat nap", rows(search).get(1).get(0));

        more(search, "cat nap", R.string.delete);
        confirm();
        waitFor(() -> rows(search).size() == 1);
        assertFalse(catNap.exists());

        input.setText("");
        waitFor(() -> rows(search).isEmpty());

        // Switching the start screen to music first makes the next search run over songs, so
        // "BLUE" finds only Blue Song.
        menu(main, R.id.music);
        SearchActivity music = Robolectric.buildActivity(SearchActivity.class, menu(main, R.id.search)).setup().get();
        ((EditText) music.findViewById(R.id.search_input)).setText("BLUE");
        waitFor(() -> rows(music).size() == 1);
        assertEquals("[[Blue Song, Ann]]", rows(music).toString());
    }

    /** Records as if cast earlier: title, path, days ago. */
    private static void castEarlier(Object... records) {
        // Reading the store first lets it create the database and table, because OPEN_READWRITE
        // opens an existing file and does not create one.
        new RecentVideoStore().getAll();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("recent_video.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Records come in triples, and the day count must be an Integer: 3 days puts the time 3 *
        // 86_400_000 ms before now.
        for (int i = 0; i < records.length; i += 3) {
            // Every record gets the same mime type and a 65000 ms duration, which the rows show as
            // "1:05".
            db.execSQL("INSERT INTO recent_video (title, path, mime_type, duration, time) VALUES (?, ?, 'video/mp4', 65000, ?)",
                    new Object[]{records[i], records[i + 1], System.currentTimeMillis() - (Integer) records[i + 2] * DAY});
        }
        db.close();
    }

    private RecentVideoActivity openRecent() {
        Intent intent = menu(start(), R.id.recent_videos);
        return Robolectric.buildActivity(RecentVideoActivity.class, intent).setup().get();
    }

    private static String day(int daysAgo) {
        // Uses the default locale's medium date style, the same text the day headers are expected
        // to show.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    @Test
    public void recentVideosShowUnderDayHeadersAndRemovingTheLastOfADayDropsItsHeader() {
        // Old Clip's path is not in the media table, so it exists only as a cast record.
        castEarlier("Cat Jump", catJump.getPath(), 0, "Old Clip", "/web/old.mp4", 1, "Older", dogRun.getPath(), 3);
        RecentVideoActivity recent = openRecent();
        // Today's and yesterday's headers carry a word before the date, while older ones show the
        // date alone.
        assertEquals("[[Today - " + day(0) + "], [Cat Jump, 1:05   mp4  ], [Yesterday - " + day(1)
                + "], [Old Clip, 1:05   mp4  ], [" + day(3) + "], [Older, 1:05   mp4  ]]", rows(recent).toString());

        // Old Clip is yesterday's only record, so removing it drops the Yesterday header too.
        more(recent, "Old Clip", R.string.remove_record);
        assertEquals("[[Today - " + day(0) + "], [Cat Jump, 1:05   mp4  ], [" + day(3)
                + "], [Older, 1:05   mp4  ]]", rows(recent).toString());
        // Removing a record deletes it from the store, leaving 2 of the 3.
        assertEquals(2, new RecentVideoStore().getAll().size());

        more(recent, "Older", R.string.delete);
        confirm();
        assertFalse(dogRun.exists());
        // Deleting the file also removes Older and its header, so only Today's header and Cat Jump
        // remain.
        assertEquals(2, rows(recent).size());
    }

    @Test
    public void recentVideosQueueTodaysOrWithTheEntitlementElseOpenPremium() {
        castEarlier("Today Clip", catJump.getPath(), 0, "Older", dogRun.getPath(), 3);
        RecentVideoActivity recent = openRecent();

        more(recent, "Older", R.string.add_to_queue);
        // Without the entitlement, queuing a record older than today opens the premium screen
        // instead.
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(recent).getNextStartedActivity().getComponent().getClassName());

        more(recent, "Today Clip", R.string.add_to_queue);
        assertEquals(recent.getString(R.string.added_to_queue), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(recent).getNextStartedActivity());

        // With this preference set to true, the older record queues like today's and nothing else
        // is started.
        Preferences.putBoolean("eovlfdljf", true);
        ShadowToast.reset();
        more(recent, "Older", R.string.add_to_queue);
        assertEquals(recent.getString(R.string.added_to_queue), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(recent).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        // Stops the controller before dropping the device so the next test starts with no active
        // playback.
        PlayerManager.getInstance().getController().setActive(false);
        PlayerManager.getInstance().setDevice(null);
        unnamed.CastManager.getInstance().clearQueue();
        System.clearProperty(ConnectableDevice.MEDIA_LENGTH_PROPERTY);
    }

    /** A TV that is connected and plays each item for five seconds. */
    private static ConnectableDevice connectedTv() {
        // The device reads its media length from this property when it is created, so it must be
        // set before the constructor runs.
        System.setProperty(ConnectableDevice.MEDIA_LENGTH_PROPERTY, "5");
        ConnectableDevice tv = new ConnectableDevice("TV");
        tv.connect();
        // Idling lets the connection finish before the device becomes the player's device.
        shadowOf(Looper.getMainLooper()).idle();
        PlayerManager.getInstance().setDevice(tv);
        return tv;
    }

    @Test
    public void castToMakesTheListTheQueueAndTheNextPlaysWhenOneCompletes() {
        ConnectableDevice tv = connectedTv();
        MainActivity main = start();
        row(main, "Movies").performClick();

        more(main, "Cat Jump", R.string.cast_to);
        Intent control = shadowOf(main).getNextStartedActivity();
        // Building the control screen from the started intent begins playback of Cat Jump on the
        // device.
        ControlActivity screen = Robolectric.buildActivity(ControlActivity.class, control).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(catJump.getPath(), tv.getMediaUrl());

        // Seven seconds is longer than the five-second item, so Cat Jump completes and Dog Run,
        // the next video in the folder list, starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(dogRun.getPath(), tv.getMediaUrl());
        assertEquals("Dog Run", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        List<RecentVideoStore.Record> cast = new RecentVideoStore().getAll();
        // The store lists the newest cast first, and its extra info holds the video's width x
        // height.
        assertEquals("Dog Run 1280x720", cast.get(0).title + " " + cast.get(0).extraInfo);
        assertEquals("Cat Jump", cast.get(1).title);
        // After the last item completes, the device keeps Dog Run and the queue does not wrap
        // around.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(dogRun.getPath(), tv.getMediaUrl());

        // the browser's cast is not queued: after it the queue starts over
        unnamed.CastDeviceAdapter.castItem(main, new unnamed.HistoryRecord(1, "https://a.example/v.mp4", "video/mp4", "Web"));
        Robolectric.buildActivity(ControlActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(catJump.getPath(), tv.getMediaUrl());
    }

    @Test
    public void aVideoQueuedTwicePlaysTwiceAndThenTheQueueEnds() {
        ConnectableDevice tv = connectedTv();
        // A one-element array lets the anonymous listener count completions.
        int[] completed = {0};
        PlaybackListener counter = new PlaybackListener() {
            @Override
            public void onProgress(long position) {
            }

            @Override
            public void onComplete() {
                completed[0]++;
            }
        };
        PlayerManager.getInstance().addPlaybackListener(counter);
        MainActivity main = start();
        row(main, "Camera").performClick();
        more(main, "cat nap", R.string.cast_to);
        Robolectric.buildActivity(ControlActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        more(main, "cat nap", R.string.add_to_queue); // while it plays: queued again and cast again
        Robolectric.buildActivity(ControlActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        // Thirty seconds covers both five-second plays; the listener is removed before asserting
        // so it stays off the shared player manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        PlayerManager.getInstance().removePlaybackListener(counter);
        assertEquals(2, completed[0]);
        assertEquals(ConnectableDevice.PlayStateStatus.FINISHED, tv.getPlayState());
        assertEquals(catNap.getPath(), tv.getMediaUrl());
    }

    @Test
    public void aTapOnAVideoOrSongRowCastsItThroughThePicker() {
        // The discovery property makes a single device named "TV" appear in the picker.
        System.setProperty(DiscoveryManager.DEVICES_PROPERTY, "TV");
        MainActivity main = start();
        row(main, "Movies").performClick();
        for (String title : new String[]{"Dog Run", "Red Song"}) {
            row(main, title).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
            // The item click is given the adapter's first row view, the only device listed.
            devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog connected = ShadowDialog.getLatestDialog();
            assertEquals(title, ((TextView) connected.findViewById(R.id.name)).getText().toString());
            connected.dismiss();
            // Disconnecting before the next title makes its tap go through the picker again, and
            // switching to music brings Red Song's row onto the screen.
            PlayerManager.getInstance().getDevice().disconnect();
            menu(main, R.id.music);
            waitFor(() -> rows(main).size() == 2);
        }
        System.clearProperty(DiscoveryManager.DEVICES_PROPERTY);
    }

    @Test
    @Config(instrumentedPackages = "com.torsavia.cast.xcast.ad")
    public void folderVideosShowTheHeaderAdAndTheStartMenuOpensTheOtherScreens() {
        // Clearing the ad manager's static instance makes it pick up the ad configuration set just
        // below.
        TestViews.resetStatic(VideoFolderAdManager.class, "instance");
        Map<String, String> ad = new HashMap<>();
        ad.put("title", "Header ad");
        MoPubNative.configure("YOUR_VIDEO_FOLDER_AD_UNIT_ID", "com.mopub.nativeads.MoPubCustomEventNative", ad);
        MainActivity activity = start();
        row(activity, "Movies").performClick();
        assertTrue(rows(activity).get(0).contains("Header ad"));
        assertEquals("Cat Jump", rows(activity).get(1).get(0));
        menu(activity, R.id.layout_style); // in the grid the header is the first row: Cat Jump starts the next
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.list);
        assertTrue(rows(activity).get(0).contains("Header ad"));
        // The video cell after the header has no right decoration in the grid.
        assertEquals(0, grid.getLayoutManager().getRightDecorationWidth(grid.getChildAt(1)));

        // Menu ids and screen classes are parallel arrays: item i must open screen i.
        int[] items = {R.id.browser, R.id.bookmarks, R.id.history, R.id.premium, R.id.settings};
        Class<?>[] screens = {WebBrowser.class, BookmarkActivity.class, HistoryActivity.class,
                PremiumActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), menu(activity, items[i]).getComponent().getClassName());
        }
    }
}
