/*
 * Hosts the playback screen. It picks PlayFragment or MediaFragment from the intent extras and
 * offers a device list for switching or dropping the cast target. It also builds a toolbar menu
 * whose cast icon and battery-warning item reflect PlayerManager and stored preferences. Tapping a
 * device stops playback, connects through deviceListener and finishes the activity; deviceListener
 * later hands the ready device to PlayerManager. onResume refreshes the permission flag, rebuilds
 * the device list when the launch count changes, then invalidates the menu so onPrepareOptionsMenu
 * redraws it, and an EventBus FinishEvent closes the screen until onDestroy unregisters it.
 */
package com.torsavia.cast.xcast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torsavia.cast.core.device.ConnectableDevice;
import com.torsavia.cast.core.device.ConnectableDeviceListener;
import com.torsavia.cast.core.service.DeviceService;
import com.torsavia.cast.core.service.capability.listeners.ResponseListener;
import com.torsavia.cast.core.service.command.ServiceCommandError;
import com.torsavia.cast.xcast.ad.AdLoader;
import com.torsavia.cast.xcast.ad.InterstitialManager;
import com.torsavia.cast.xcast.player.PlayState;
import com.torsavia.cast.xcast.player.PlayerManager;
import com.torsavia.cast.xcast.view.GuideView;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

import unnamed.AppDialogs;
import unnamed.UrlUtils;
import unnamed.NetworkUtils;
import unnamed.Preferences;
import unnamed.Toaster;
import unnamed.Analytics;
import unnamed.DisplayUtils;
import unnamed.EventBus;
import unnamed.PermissionGuideConfig;
import unnamed.CastDeviceAdapter;
import unnamed.DeviceAdapter;
import unnamed.RefreshListener;
import unnamed.Subscribe;

public class ControlActivity extends BaseActivity {

    /**
     * Read from the playing_type extra, -1 when absent; 0, 1 and 2 select the Video, Audio and
     * Image analytics tags, and on a refresh launch 2 also selects MediaFragment.
     */
    private int playingType;
    /**
     * Screen name sent to Analytics in onStart: Play/Audio for playingType 1, or just Play/ for
     * any value outside 0 to 2.
     */
    private String sourceTag;

    private DeviceAdapter deviceAdapter;
    private AppCompatImageView navIcon;

    /**
     * Set on each resume from the permission-guide check; while false on Android M and up, the
     * warning menu item is shown.
     */
    private boolean permissionGranted;
    /**
     * Holds the last seen launch count plus one; onResume calls resetDeviceList only when this
     * value changes.
     */
    private int launchCount;

    /**
     * Read from key_refresh, -1 when absent; any positive value marks a refresh launch, as tested
     * by isRefreshing.
     */
    private int refreshCode;

    /**
     * Battery hint overlaid on the decor view; kept so a menu rebuild can remove the previous one
     * and onDestroy can dismiss it.
     */
    private GuideView guideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control3);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        playingType = getIntent().getIntExtra("playing_type", -1);
        refreshCode = getIntent().getIntExtra("key_refresh", -1);

        if(getIntent().getBooleanExtra("from_noti", false)){
            EventBus.getInstance().post(new EventBus.NotificationEvent());
        }

        sourceTag = "Play/";
        switch (playingType){
            case 0:
                sourceTag += "Video";
                break;
            case 1:
                sourceTag += "Audio";
                break;
            case 2:
                sourceTag += "Image";
                break;
            default:
                break;
        }

        setupDeviceList();
        setupToolbar();
        initAds();
        // Registered so onFinishEvent can close this screen; onDestroy undoes it.
        EventBus.getInstance().register(this);
        // A fresh launch chooses the fragment by the media item's type (3 gets MediaFragment, any
        // other PlayFragment) and shows none if the data extra is missing. A refresh launch
        // chooses by playingType instead, where 2 gets MediaFragment.
        if(!isRefreshing()){
            com.torsavia.cast.xcast.player.MediaItem item = (com.torsavia.cast.xcast.player.MediaItem) getIntent().getSerializableExtra("data");
            if(item != null){
                if(item.getType() == 3){
                    showControlFragment();
                }else{
                    showPlayFragment();
                }
            }
        }else {
            if(playingType == 2){
                showControlFragment();
            }else {
                showPlayFragment();
            }
        }

        // Fills the guide config with the launcher icon, app name and autoStart before the two
        // calls below pass it and this activity to the guide library.
        PermissionGuideConfig config = new PermissionGuideConfig();
        config.iconRes = R.mipmap.icon_app;
        config.appName = getString(R.string.app_name_launcher_hw);
        config.autoStart = true;
        com.zjlib.permissionguide.a.a().a(this, config);
        com.zjlib.permissionguide.a.a().a(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.setScreen(sourceTag);
    }

    /**
     * Creates the device adapter and wires its callbacks; resetDeviceList calls this again to
     * replace the adapter after clearing the old one's listener.
     */
    private void setupDeviceList() {
        deviceAdapter = new CastDeviceAdapter(this, true);
        deviceAdapter.setListener(new DeviceAdapter.Listener() {
            @Override
            public void onItemClick(DeviceAdapter adapter, View v, int position) {
                // Playback stops before the new device connects, then the adapter is cleared and
                // closed and the screen finishes, leaving deviceListener to give PlayerManager the
                // device once it is ready.
                stopPlayback();
                connectDevice(adapter.getDevice(position));
                adapter.clear();
                adapter.close();
                finish();
            }

            @Override
            public void onItemRemove(DeviceAdapter adapter, int position) {
                // Removing an entry ignores position: playback stops and every device the adapter
                // lists is disconnected.
                stopPlayback();
                disconnectDevices(adapter);
                adapter.clear();
                adapter.close();
                finish();
            }

            @Override
            public void onRefreshClick(DeviceAdapter adapter, View v) {
                // Spins the refresh button two full turns over 2000 ms and resets its rotation at
                // the end, so the next spin starts from 0.
                v.animate().rotation(720).setDuration(2000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                v.setRotation(0);
                            }
                        }).start();
                // If the adapter cancels the refresh while the button has an animation, that
                // animation is cancelled and rotation reset.
                adapter.setCancelCallback(new DeviceAdapter.Callback() {
                    @Override
                    public void onCancel(DeviceAdapter adapter) {
                        if(v != null && v.getAnimation() != null) {
                            v.getAnimation().cancel();
                            v.setRotation(0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Walks every adapter entry, disconnecting each non-null device and detaching deviceListener
     * from it.
     */
    private void disconnectDevices(DeviceAdapter adapter) {
        if(adapter == null) return;
        int length = adapter.getCount();
        for(int i = 0; i < length; i++){
            ConnectableDevice device = adapter.getDevice(i);
            if(device != null){
                device.disconnect();
                device.removeListener(deviceListener);
            }
        }
        // The player's device is cleared (its device was just disconnected above), then the menu is
        // rebuilt to show the cast icon as disconnected.
        if(PlayerManager.getInstance().getDevice() != null){
            PlayerManager.getInstance().setDevice(null);
        }
        invalidateOptionsMenu();
    }

    /**
     * Sends stop to the player and ignores both success and error, marking the state STOPPED at
     * once rather than waiting for the reply.
     */
    public void stopPlayback(){
        PlayerManager.getInstance().stop(new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onError(ServiceCommandError error) {

            }
        });
        PlayerManager.getInstance().setPlayState(PlayState.STOPPED);
    }

    private void connectDevice(ConnectableDevice device) {
        if(device != null){
            // The listener is attached before connect, so an onDeviceReady that comes back quickly
            // is not missed.
            device.addListener(deviceListener);
            device.connect();
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(Color.parseColor("#212121"));
        // setStatusBarColor exists only from Lollipop on, so older versions keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_control, menu);
        return true;
    }

    /**
     * Runs after each invalidateOptionsMenu call. It redraws the cast icon from PlayerManager's
     * connection state, the warning item from permissionGranted and a stored flag, and the battery
     * hint for new users.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.cast);
        if(PlayerManager.getInstance().isConnected()){
            item.setIcon(R.drawable.ic_cast_connected);
        }else {
            item.setIcon(R.drawable.ic_cast);
        }

        MenuItem warningItem = menu.findItem(R.id.warning);
        // The warning item shows only on Android M and up while permissionGranted is false.
        if(!permissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            warningItem.setVisible(true);
        }else {
            warningItem.setVisible(false);
        }
        // Each rebuild creates a fresh button as the warning item's action view. It turns white
        // once the battery dialog has been opened from it or a success key exists in preferences.
        final AppCompatImageButton imageView = new AppCompatImageButton(this);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        boolean batteryClicked = Preferences.getPrefs(MyApplication.getContext()).getBoolean("battery_clicked", false);
        boolean success = Preferences.getPrefs(MyApplication.getContext()).contains("success");
        if(batteryClicked || success) {
            imageView.setImageResource(R.drawable.ic_icon_warning_white);
        }else {
            imageView.setImageResource(R.drawable.ic_icon_warning);
        }
        warningItem.setActionView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialogs.showBatteryDialog(ControlActivity.this);
                // Storing battery_clicked makes the next menu rebuild use the white icon.
                Preferences.getPrefs(MyApplication.getContext()).edit().putBoolean("battery_clicked", true).apply();
            }
        });

        // Battery optimization guide
        boolean newUser = Preferences.getPrefs(MyApplication.getContext()).getBoolean("new_user", true);
        // After the hint has been tapped, new_user is false and no overlay is added.
        if(!newUser){
            return true;
        }
        final View decorView = getWindow().getDecorView();
        // The overlay needs a FrameLayout decor view to sit on, a visible warning item to point at
        // and no stored success key. Any earlier guide is removed first so repeated rebuilds don't
        // stack overlays.
        if(decorView != null && decorView instanceof FrameLayout && warningItem.isVisible() && !success) {
            if (guideView != null && guideView.getParent() != null) {
                ((FrameLayout) guideView.getParent()).removeView(guideView);
                guideView = null;
            }

            guideView = new GuideView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A top margin of the status bar height keeps the hint below the status bar.
            params.topMargin = DisplayUtils.getStatusBarHeight(getResources());
            guideView.setLayoutParams(params);
            ((FrameLayout) decorView).addView(guideView);

            // setElevation exists only from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                imageView.setElevation(DisplayUtils.dpToPx(this, 4));

            guideView.attachTo(imageView);
            guideView.setTitle(getString(R.string.warning));
            guideView.setIcon(R.drawable.ic_icon_warning);
            guideView.setSubtitle(getString(R.string.battery_opti_msg_short));
            guideView.show();
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the hint stores new_user false, so later rebuilds return before this
                    // block and skip the overlay.
                    Preferences.getPrefs(MyApplication.getContext()).edit().putBoolean("new_user", false).apply();
                    guideView.dismiss();
                    ((FrameLayout) decorView).removeView(guideView);
                    guideView = null;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }else if(item.getItemId() == R.id.cast){
            // The cast button refreshes the device list and, only while nothing is casting, warns
            // when WiFi is not connected.
            refreshDevices();
            if(!isCasting() && !NetworkUtils.isWifiConnected(this)){
                Toaster.showToast(R.string.no_wifi_tips);
            }
        }else if(item.getItemId() == R.id.faq){
            Analytics.logEvent("playing_page", "faq");
            // While connected, the FAQ opens at web_play when the current item is missing, is not
            // a media URL, or is an HLS playlist (application/x-mpegurl); in every other case it
            // opens at play.
            if(PlayerManager.getInstance().isConnected()) {
                com.torsavia.cast.xcast.player.MediaItem mediaItem = PlayerManager.getInstance().getCurrentItem();
                if (mediaItem == null || !UrlUtils.isMediaUrl(mediaItem.getUrl())) {
                    startActivity(new Intent(this, WebActivity.class).putExtra("anchor", "web_play"));
                    return true;
                }
                if("application/x-mpegurl".equals(mediaItem.getMimeType())){
                    startActivity(new Intent(this, WebActivity.class).putExtra("anchor", "web_play"));
                    return true;
                }
            }
            startActivity(new Intent(this, WebActivity.class).putExtra("anchor", "play"));
        }else if(item.getItemId() == R.id.warning){
            AppDialogs.showBatteryDialog(this);
        }else if(item.getItemId() == R.id.setting){
            startActivity(new Intent(this, SettingActivity.class));
        }
        // Returns true for every item, so the superclass never handles these selections.
        return true;
    }

    /**
     * Calls into the guide library only when the same check onResume uses for permissionGranted
     * returns false.
     */
    public void requestPermissionGuide() {
        if (!com.zjlib.permissionguide.utils.a.e(this)) {
            com.zjlib.permissionguide.a.a().a(this, false, true, false, true);
        }
    }

    public boolean isCasting(){
        return PlayerManager.getInstance().isConnected();
    }

    /**
     * Clears any filter and sets connected-only to the inverse of casting: with no cast in
     * progress only connected devices are listed, while casting all are.
     */
    public void refreshDevices(){
        if(deviceAdapter != null) {
            deviceAdapter.setFilter(null);
            ((CastDeviceAdapter) deviceAdapter).setConnectedOnly(!isCasting());
        }
    }

    /**
     * Shared by connectDevice and disconnectDevices. A ready device is handed to PlayerManager and
     * the menu redrawn, a disconnect also redraws it, and the remaining callbacks do nothing.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {
            if(device != null) {
                PlayerManager.getInstance().setDevice(device);
                invalidateOptionsMenu();
            }
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            invalidateOptionsMenu();
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {

        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {

        }
    };

    /**
     * Both fragment builders pass the intent's data extra and the refresh flag;
     * commitAllowingStateLoss lets the swap go ahead even after state has been saved.
     */
    private void showControlFragment() {
        MediaFragment fragment = new MediaFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", getIntent().getSerializableExtra("data"));
        bundle.putBoolean("refresh", isRefreshing());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    public void showPlayFragment() {
        // On a fresh launch the player controller is activated before the fragment starts; a
        // refresh leaves it unchanged.
        if(!isRefreshing()) PlayerManager.getInstance().getController().setActive(true);
        PlayFragment fragment = new PlayFragment();
        Serializable data = getIntent().getSerializableExtra("data");
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putBoolean("refresh", isRefreshing());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * True for any positive key_refresh; 0 and the -1 default both mean a fresh launch.
     */
    public boolean isRefreshing(){
        return refreshCode > 0;
    }

    @Override
    protected void onDestroy() {
        // Wrapping super.onDestroy means an exception there still lets the cleanup below run for
        // the guide overlay, bus registration, adapter and nav icon.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(guideView != null) {
            guideView.dismiss();
            guideView = null;
        }
        EventBus.getInstance().unregister(this);
        if(deviceAdapter != null) {
            deviceAdapter.setListener(null);
            deviceAdapter.destroy();
            deviceAdapter = null;
        }
        if(navIcon != null){
            navIcon.setOnClickListener(null);
            navIcon = null;
        }
    }

    /**
     * Any FinishEvent posted on the bus closes this screen.
     */
    @Subscribe
    public void onFinishEvent(EventBus.FinishEvent event){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Update permission state
        if (com.zjlib.permissionguide.utils.a.e(this)) {
            permissionGranted = true;
        }else {
            permissionGranted = false;
        }

        // Comparing the stored launch count plus one with the cached value rebuilds the device
        // list once per change, not on every resume; a stored count of 4 gives 5, and only a later
        // count of 5 (giving 6) resets again.
        int count = Preferences.getLaunchCount(this) + 1;
        if(count != launchCount){
            launchCount = count;
            resetDeviceList();
        }
        // Each resume redraws the menu so the warning item and cast icon follow the state just
        // read.
        invalidateOptionsMenu();
    }

    /**
     * Restores the app-name title, replaces the adapter after clearing the old one's listener, and
     * tells every refresh listener.
     */
    private void resetDeviceList(){
        getSupportActionBar().setTitle(R.string.app_name);
        if(deviceAdapter != null){
            deviceAdapter.setListener(null);
            setupDeviceList();
        }
        notifyListeners();
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry; no method here removes
     * listeners.
     */
    private HashSet<RefreshListener> listeners = new HashSet<>();

    public void addRefreshListener(RefreshListener listener){
        listeners.add(listener);
    }

    public void notifyListeners(){
        for(RefreshListener listener : listeners){
            listener.onRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The interstitial is released only when the activity is finishing, not on an ordinary
        // pause.
        if(isFinishing()){
            InterstitialManager.getInstance().release();
        }
    }

    /**
     * Initializes the ad loader with the application context and shows an interstitial right away
     * only if the loader already reports ready.
     */
    private void initAds() {
        AdLoader.getInstance().init(MyApplication.getContext());
        if(AdLoader.getInstance().isReady()){
            InterstitialManager.getInstance().show();
        }
    }
}
