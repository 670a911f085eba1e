/*
 * Drives casting the way a user meets it, under Robolectric. setUp names five devices through
 * DiscoveryManager.DEVICES_PROPERTY, resets the PlayerManager singleton and the cast queue, and
 * builds MainActivity as the host. A test casts with CastDeviceAdapter.castItem, taps a device in
 * the picker, presses Start on the connected dialog, and builds ControlActivity from the intent
 * the host started. PlayerManager, discovery and preferences are process-wide, so setUp and
 * tearDown reset them, and each test starts disconnected and stopped. Progress is driven by idling
 * the main looper, for a set simulated time where playback position matters.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavia.cast.core.device.ConnectableDevice;
import com.torsavia.cast.core.discovery.DiscoveryManager;
import com.torsavia.cast.xcast.player.PlayState;
import com.torsavia.cast.xcast.player.PlayerManager;
import com.torsavia.cast.xcast.view.GuideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.CastDeviceAdapter;
import unnamed.MediaItem;
import unnamed.PopupBlockSettings;
import unnamed.Preferences;

/**
 * The cast jobs as a user meets them: an item is cast from a screen of the app through the device
 * picker to ControlActivity, with stand-in devices given by the xcast.devices setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {
    /**
     * Expected to open the control screen with playing_type 0, while IMAGE below gives
     * playing_type 2.
     */
    private static final MediaItem VIDEO = new MediaItem(1, "http://media.example/clip.mp4", "video/mp4", "Clip", null);
    private static final MediaItem IMAGE = new MediaItem(3, "/sdcard/photo.jpg", "image/jpeg", "Photo", null);

    private Activity host;

    @Before
    public void setUp() {
        // Comma-separated device names with optional suffixes. The tests expect Kitchen to ask for
        // the PIN 1234, Old TV to fail, and Hall TV to wait for acceptance on the TV. Five entries
        // give the five rows of the picker.
        System.setProperty(DiscoveryManager.DEVICES_PROPERTY, "Living Room TV,Bedroom TV,Kitchen:pin=1234,Old TV:fail,Hall TV:accept");
        // A device left over from an earlier test would make castItem skip the picker, as the
        // image cast in the first test shows, so the device and play state are cleared first.
        PlayerManager.getInstance().setDevice(null);
        PlayerManager.getInstance().setPlayState(PlayState.STOPPED);
        PlayerManager.getInstance().getController().setActive(false);
        // No queue left by an earlier test: at the item's end the queue would play its next item.
        unnamed.CastManager.getInstance().clearQueue();
        // Media access granted, so the start asks for no permission.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_VIDEO");
        // castItem is called with this host, so the activities it starts are read from the host's
        // shadow.
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the property so the device list does not leak into other test classes, and
        // disconnects every device found.
        System.clearProperty(DiscoveryManager.DEVICES_PROPERTY);
        for (ConnectableDevice device : DiscoveryManager.getInstance().getCompatibleDevices()) {
            device.disconnect();
        }
    }

    private static AlertDialog latestDialog() {
        // The cast assumes the latest dialog is a support AlertDialog; any other dialog throws
        // ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the row of the named device in the picker now showing. */
    private static void pick(String name) {
        // Idles first so that posted work shows the picker and fills its list before the rows are
        // read.
        idleMainLooper();
        ListView list = (ListView) latestDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ConnectableDevice) list.getAdapter().getItem(i)).getFriendlyName())) {
                // The row view comes from the adapter itself, and the position also serves as the
                // item id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Idles so that the connect callbacks run and the next dialog is showing when this
                // returns.
                idleMainLooper();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Casts the item from the host through the picker; returns the control screen Start opens. */
    private ControlActivity castThroughPicker(MediaItem item, String device) {
        CastDeviceAdapter.castItem(host, item);
        pick(device);
        return startControl();
    }

    private ControlActivity startControl() {
        // After a successful pick, the latest dialog is the connected dialog, and its positive
        // button is Start.
        AlertDialog connected = latestDialog();
        connected.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // Takes the next started activity from the host's queue, so each call uses up the intent
        // that Start launched.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ControlActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void castingAnItemConnectsThePickedDeviceAndPlaysItThere() {
        CastDeviceAdapter.castItem(host, VIDEO);
        idleMainLooper();
        ListView list = (ListView) latestDialog().findViewById(R.id.list);
        // One row for each of the five devices in the property.
        assertEquals(5, list.getAdapter().getCount());
        pick("Living Room TV");
        ConnectableDevice tv = PlayerManager.getInstance().getDevice();
        assertEquals("Living Room TV", tv.getFriendlyName());
        assertTrue(tv.isConnected());

        AlertDialog connected = latestDialog();
        assertEquals("Living Room TV", ((TextView) connected.findViewById(R.id.title)).getText().toString());
        assertEquals("Clip", ((TextView) connected.findViewById(R.id.name)).getText().toString());
        connected.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("playing_type", -1));
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class, intent).setup().get();

        assertEquals("http://media.example/clip.mp4", tv.getMediaUrl());
        assertEquals("video/mp4", tv.getMimeType());
        assertEquals("Clip", text(control, R.id.title));
        assertEquals(control.getString(R.string.pause), text(control, R.id.play_pause));
        // Advances the simulated clock by 3 seconds. The expected time reads "0:03 / 2:00", a
        // position of 3 s into the item's 2-minute length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:03 / 2:00", text(control, R.id.time));

        control.findViewById(R.id.play_pause).performClick();
        assertEquals(ConnectableDevice.PlayStateStatus.PAUSED, tv.getPlayState());
        assertEquals(control.getString(R.string.play), text(control, R.id.play_pause));
        control.findViewById(R.id.play_pause).performClick();
        // Resumes playback and then runs the clock for 120 s, which passes the end of the item.
        // Because setUp cleared the queue, nothing plays next and the state is STOPPED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(PlayState.STOPPED, PlayerManager.getInstance().getPlayState());
        assertEquals(control.getString(R.string.state_stopped), text(control, R.id.play_state));

        // Already connected: the next item opens the control screen at once; an image gets the
        // control fragment, without play controls.
        CastDeviceAdapter.castItem(host, IMAGE);
        intent = shadowOf(host).getNextStartedActivity();
        // An image is expected to arrive with playing_type 2. Its MediaFragment has no play/pause
        // control.
        assertEquals(2, intent.getIntExtra("playing_type", -1));
        control = Robolectric.buildActivity(ControlActivity.class, intent).setup().get();
        assertTrue(control.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MediaFragment);
        assertEquals("/sdcard/photo.jpg", tv.getMediaUrl());
        assertEquals(View.GONE, control.findViewById(R.id.play_pause).getVisibility());
    }

    @Test
    public void aDeviceWantingAPinOrAcceptanceOnTheTvConnectsAndAFailingDeviceSaysSo() {
        CastDeviceAdapter.castItem(host, VIDEO);
        pick("Kitchen");
        AlertDialog pin = latestDialog();
        ((EditText) pin.findViewById(R.id.edit_text)).setText("1234");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals("Kitchen", PlayerManager.getInstance().getDevice().getFriendlyName());
        assertEquals("Kitchen", ((TextView) latestDialog().findViewById(R.id.title)).getText().toString());

        PlayerManager.getInstance().getDevice().disconnect();
        CastDeviceAdapter.castItem(host, VIDEO);
        pick("Hall TV");
        AlertDialog request = latestDialog();
        assertEquals(host.getString(R.string.conn_req_des),
                ((TextView) request.findViewById(android.R.id.message)).getText().toString());
        // While the acceptance request is showing, the player still holds Kitchen, even though it
        // was disconnected. The switch to Hall TV waits until the TV accepts.
        assertEquals("Kitchen", PlayerManager.getInstance().getDevice().getFriendlyName());
        // Waits exactly ACCEPT_DELAY_MS, after which the request is expected to close and Hall TV
        // to become the device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConnectableDevice.ACCEPT_DELAY_MS));
        assertFalse(request.isShowing());
        assertEquals("Hall TV", PlayerManager.getInstance().getDevice().getFriendlyName());
        assertEquals("Hall TV", ((TextView) latestDialog().findViewById(R.id.title)).getText().toString());

        PlayerManager.getInstance().getDevice().disconnect();
        // The device is cleared as well as disconnected, so a failed connection can be seen as a
        // null device.
        PlayerManager.getInstance().setDevice(null);
        CastDeviceAdapter.castItem(host, VIDEO);
        pick("Old TV");
        assertFalse(PlayerManager.getInstance().isConnected());
        assertNull(PlayerManager.getInstance().getDevice());
        assertEquals(host.getString(R.string.conn_fail_des),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // A failed connection starts no control screen.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void refreshingAttachesToWhatIsPlayingAndStartsNothingNew() {
        ControlActivity control = castThroughPicker(VIDEO, "Living Room TV");
        ConnectableDevice tv = PlayerManager.getInstance().getDevice();
        // Lets 5 s of playback pass, so the refreshed screen must show at least 5000 ms and
        // "0:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        control.finish();

        // key_refresh is expected to attach the screen to what is already playing: the URL is
        // unchanged and the device keeps PLAYING instead of being sent the media again.
        Intent refresh = new Intent(host, ControlActivity.class).putExtra("key_refresh", 1)
                .putExtra("playing_type", 0);
        control = Robolectric.buildActivity(ControlActivity.class, refresh).setup().get();
        assertEquals("Clip", text(control, R.id.title));
        assertTrue(tv.getPosition() >= 5000);
        assertEquals("http://media.example/clip.mp4", tv.getMediaUrl());
        assertEquals("0:05 / 2:00", text(control, R.id.time));
        assertEquals(ConnectableDevice.PlayStateStatus.PLAYING, tv.getPlayState());
    }

    @Test
    public void theMenuRefreshesDevicesOpensHelpWarnsAndSetsPopupBlocking() {
        // Nothing casting and no Wi-Fi: the cast item lists no connected device and hints.
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // An intent with no extras gives a control screen with nothing casting.
        ActivityController<ControlActivity> idleController = Robolectric.buildActivity(ControlActivity.class,
                new Intent(host, ControlActivity.class)).setup();
        ControlActivity idleScreen = idleController.get();
        shadowOf(idleScreen).clickMenuItem(R.id.cast);
        idleMainLooper();
        assertEquals(0, ((ListView) latestDialog().findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(idleScreen.getString(R.string.no_wifi_tips), ShadowToast.getTextOfLatestToast());
        shadowOf(idleScreen).clickMenuItem(R.id.faq);
        // When nothing is casting, the help anchor is "play".
        assertEquals("play", shadowOf(idleScreen).getNextStartedActivity().getStringExtra("anchor"));
        // Ends the idle screen before the casting one is built, so its menu and dialogs cannot be
        // mixed up with theirs.
        idleController.pause().stop().destroy();

        // Casting: every device found is listed, and help for a page's stream is web_play.
        ControlActivity control = castThroughPicker(new MediaItem(1, "http://site.example/live.m3u8",
                "application/x-mpegurl", "Live", null), "Living Room TV");
        // Resets toasts, so the null check below sees only what this screen shows.
        ShadowToast.reset();
        shadowOf(control).clickMenuItem(R.id.cast);
        idleMainLooper();
        assertEquals(5, ((ListView) latestDialog().findViewById(R.id.list)).getAdapter().getCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(control).clickMenuItem(R.id.faq);
        Intent help = shadowOf(control).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("web_play", help.getStringExtra("anchor"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, help).setup().get();
        // Help is expected to load the asset page scrolled to the anchor passed in the intent.
        assertEquals("file:///android_asset/help.html#web_play",
                shadowOf((android.webkit.WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

        // Battery warning: its Go to settings opens the system's battery-optimisation settings.
        Toolbar toolbar = (Toolbar) control.findViewById(R.id.toolbar);
        // The warning item's action view takes the tap and opens a dialog whose positive button is
        // Go to settings.
        toolbar.getMenu().findItem(R.id.warning).getActionView().performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(control).getNextStartedActivity().getAction());
        // The tap is also stored, under battery_clicked, in the app's preferences.
        assertTrue(Preferences.getPrefs(control).getBoolean("battery_clicked", false));

        // Settings: the pop-up blocking switch is stored.
        shadowOf(control).clickMenuItem(R.id.setting);
        Intent settings = shadowOf(control).getNextStartedActivity();
        SettingActivity settingScreen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        SwitchCompat popupSwitch = (SwitchCompat) settingScreen.findViewById(R.id.popup_block);
        // The switch starts from the value held by the PopupBlockSettings singleton. One tap is
        // expected to flip both that value and the stored preference.
        boolean before = PopupBlockSettings.getInstance().getPopupBlockEnabled();
        assertEquals(before, popupSwitch.isChecked());
        popupSwitch.performClick();
        assertEquals(!before, PopupBlockSettings.getInstance().getPopupBlockEnabled());
        assertEquals(!before, Preferences.getBoolean("fjdfdlf", before));
    }

    @Test
    public void pickingAnotherDeviceSwitchesAndRemovingDisconnectsAll() {
        ControlActivity control = castThroughPicker(VIDEO, "Living Room TV");
        ConnectableDevice tv = PlayerManager.getInstance().getDevice();
        shadowOf(control).clickMenuItem(R.id.cast);
        pick("Bedroom TV");
        // Picking another device is expected to leave the old TV IDLE, stop playback and finish
        // the control screen.
        assertEquals(ConnectableDevice.PlayStateStatus.IDLE, tv.getPlayState());
        assertEquals(PlayState.STOPPED, PlayerManager.getInstance().getPlayState());
        assertTrue(control.isFinishing());
        ConnectableDevice bedroom = PlayerManager.getInstance().getDevice();
        assertEquals("Bedroom TV", bedroom.getFriendlyName());
        assertTrue(bedroom.isConnected());

        // A device is already connected, so castItem starts ControlActivity directly without
        // showing a picker.
        CastDeviceAdapter.castItem(host, VIDEO);
        control = Robolectric.buildActivity(ControlActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("http://media.example/clip.mp4", bedroom.getMediaUrl());
        shadowOf(control).clickMenuItem(R.id.cast);
        idleMainLooper();
        ListView list = (ListView) latestDialog().findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        // Row 2 shows no remove control. The remove control on row 1 is expected to disconnect
        // every device and clear the player's device.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.remove).getVisibility());
        row.findViewById(R.id.remove).performClick();
        assertFalse(tv.isConnected());
        assertFalse(bedroom.isConnected());
        assertNull(PlayerManager.getInstance().getDevice());
        assertTrue(control.isFinishing());
    }

    @Test
    public void theBatteryGuideShowsOnceUntilTapped() {
        ControlActivity control = castThroughPicker(VIDEO, "Living Room TV");
        idleMainLooper();
        // After the first cast the battery guide is expected in the window. Tapping it stores
        // new_user as false.
        GuideView guide = TestViews.find(control.getWindow().getDecorView(), GuideView.class);
        assertNotNull(guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertFalse(Preferences.getPrefs(control).getBoolean("new_user", true));
        // Rebuilds the options menu. With new_user now false, the guide is not added again.
        control.invalidateOptionsMenu();
        idleMainLooper();
        assertNull(TestViews.find(control.getWindow().getDecorView(), GuideView.class));
    }

    @Test
    public void stopTellsTheDeviceToStop() {
        ControlActivity control = castThroughPicker(VIDEO, "Living Room TV");
        ConnectableDevice tv = PlayerManager.getInstance().getDevice();
        control.findViewById(R.id.stop).performClick();
        // Stop resets the device to IDLE at position 0 but keeps the same device connected in
        // PlayerManager.
        assertEquals(ConnectableDevice.PlayStateStatus.IDLE, tv.getPlayState());
        assertEquals(0, tv.getPosition());
        assertEquals(PlayState.STOPPED, PlayerManager.getInstance().getPlayState());
        assertEquals(control.getString(R.string.state_stopped), text(control, R.id.play_state));
        assertSame(tv, PlayerManager.getInstance().getDevice());
    }
}
