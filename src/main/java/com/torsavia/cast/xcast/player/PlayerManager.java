/*
 * Keeps one shared playback state for the connected device: the device, the current item, its
 * PlayState and the listeners told of progress. Commands go to the device through a Relay, which
 * updates the state on success before the caller's listener hears of it. Once the Controller is
 * set active, a Runnable on a main-looper handler reposts itself every PROGRESS_INTERVAL. On each
 * run while the state is PLAYING, it reads the device's position and finish flag and reports them.
 * Setting the controller inactive lets the next run end the chain.
 */
package com.torsavia.cast.xcast.player;

import android.os.Handler;
import android.os.Looper;

import com.torsavia.cast.core.device.ConnectableDevice;
import com.torsavia.cast.core.service.capability.listeners.ResponseListener;
import com.torsavia.cast.core.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlaybackListener;

/**
 * Plays media items on the connected device. While its controller is active it reads the device's
 * position every second and reports progress, and the end of the item, to its playback listeners.
 */
public class PlayerManager {
    /**
     * Milliseconds between two polls of the device.
     */
    private static final long PROGRESS_INTERVAL = 1000;
    /**
     * Created lazily by getInstance, with no synchronization.
     */
    private static PlayerManager instance;

    private ConnectableDevice device;
    private MediaItem currentItem;
    /**
     * Changed by the Relay callbacks, by setPlayState and by a poll that sees the item finish;
     * progress is reported only while it is PLAYING.
     */
    private PlayState playState = PlayState.STOPPED;
    private final Controller controller = new Controller();
    /**
     * Listeners in the order they were added, each held once, since addPlaybackListener checks
     * contains first.
     */
    private final List<PlaybackListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so every poll runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /** Whether progress is reported: on while a screen controls playback. */
    public class Controller {
        private boolean active;

        public void setActive(boolean active) {
            this.active = active;
            // Removing any pending poll first keeps a single poll chain; two calls of
            // setActive(true) would otherwise post two runnables that each repost themselves,
            // doubling the rate.
            handler.removeCallbacks(poll);
            if (active) handler.postDelayed(poll, PROGRESS_INTERVAL);
        }
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // An inactive controller ends the chain here, because this run returns before posting
            // again.
            if (!controller.active) return;
            if (playState == PlayState.PLAYING && isConnected()) {
                // The finish flag and the position are read in the same run; listeners get
                // onProgress with that position first, then onComplete.
                boolean finished = device.getPlayState() == ConnectableDevice.PlayStateStatus.FINISHED;
                long position = device.getPosition();
                // Iterates over a copy, so a listener may add or remove listeners during the
                // callback without a ConcurrentModificationException.
                for (PlaybackListener l : new ArrayList<>(listeners)) l.onProgress(position);
                if (finished) {
                    // Set to STOPPED before onComplete, so a listener that starts the next item
                    // from onComplete sees a stopped player until the device accepts it and play's
                    // Relay sets PLAYING.
                    playState = PlayState.STOPPED;
                    for (PlaybackListener l : new ArrayList<>(listeners)) l.onComplete();
                }
            }
            // Reposts even when nothing plays or no device is connected, so reporting resumes by
            // itself once playback starts.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public Controller getController() {
        return controller;
    }

    public void addPlaybackListener(PlaybackListener listener) {
        // A listener already held, as judged by equals, is not added again.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removePlaybackListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return device != null && device.isConnected();
    }

    public void setDevice(ConnectableDevice device) {
        this.device = device;
    }

    public ConnectableDevice getDevice() {
        return device;
    }

    public MediaItem getCurrentItem() {
        return currentItem;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public void setPlayState(PlayState playState) {
        this.playState = playState;
    }

    public long getPosition() {
        // Gives 0 when no device is set or it is not connected; getDuration below works the same
        // way.
        return isConnected() ? device.getPosition() : 0;
    }

    public long getDuration() {
        return isConnected() ? device.getDuration() : 0;
    }

    /** Plays the item on the connected device; it becomes the current item once the device takes it. */
    public void play(final MediaItem item, final ResponseListener<Object> listener) {
        // Without a device, the listener hears of it through onError and nothing is sent.
        if (device == null) {
            listener.onError(new ServiceCommandError("No device"));
            return;
        }
        device.playMedia(item.getUrl(), item.getMimeType(), item.getTitle(), new Relay(listener) {
            @Override
            public void onSuccess(Object object) {
                // The current item and the state change only on success; after an error the
                // previous item stays current.
                currentItem = item;
                playState = PlayState.PLAYING;
                super.onSuccess(object);
            }
        });
    }

    public void resume(ResponseListener<Object> listener) {
        // Without a device this returns without calling the listener; pause and seek do the same.
        if (device == null) return;
        device.play(new Relay(listener) {
            @Override
            public void onSuccess(Object object) {
                playState = PlayState.PLAYING;
                super.onSuccess(object);
            }
        });
    }

    public void pause(ResponseListener<Object> listener) {
        if (device == null) return;
        device.pause(new Relay(listener) {
            @Override
            public void onSuccess(Object object) {
                playState = PlayState.PAUSED;
                super.onSuccess(object);
            }
        });
    }

    public void seek(long position, ResponseListener<Object> listener) {
        if (device == null) return;
        // A plain Relay, since seeking changes no state kept here.
        device.seek(position, new Relay(listener));
    }

    public void stop(ResponseListener<Object> listener) {
        if (device == null) {
            listener.onError(new ServiceCommandError("No device"));
            return;
        }
        // The listener goes to the device as given, not through a Relay, so playState is left
        // unchanged; CastManager.stop sets it afterwards.
        device.stop(listener);
    }

    /**
     * Forwards the device's answer to the caller's listener and tolerates a null one. The
     * anonymous subclasses above update the manager's state in onSuccess before calling super, so
     * the caller already sees the new state.
     */
    private static class Relay implements ResponseListener<Object> {
        private final ResponseListener<Object> target;

        Relay(ResponseListener<Object> target) {
            this.target = target;
        }

        @Override
        public void onSuccess(Object object) {
            if (target != null) target.onSuccess(object);
        }

        @Override
        public void onError(ServiceCommandError error) {
            if (target != null) target.onError(error);
        }
    }
}
