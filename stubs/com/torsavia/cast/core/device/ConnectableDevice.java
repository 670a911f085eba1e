// Stand-in for the cast library's device (a TV or receiver on the network). No device is rebuilt:
// it connects (or fails, or asks for its pin first, or asks to be accepted on the TV and is
// accepted after ACCEPT_DELAY_MS, as its setting says), reports to its listeners
// on the main thread, and records the media it is told to play, its play state and position.
package com.torsavia.cast.core.device;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.torsavia.cast.core.service.DeviceService;
import com.torsavia.cast.core.service.capability.listeners.ResponseListener;
import com.torsavia.cast.core.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.List;

public class ConnectableDevice {
    public enum PlayStateStatus {
        IDLE, PLAYING, PAUSED, FINISHED
    }

    /** How long the stand-in plays any media, in seconds: system property xcast.media_length. */
    public static final String MEDIA_LENGTH_PROPERTY = "xcast.media_length";
    /** How long a device set to "accept" waits before the request is accepted on the TV. */
    public static final long ACCEPT_DELAY_MS = 3000;

    private final String friendlyName;
    private final boolean fails;
    private final String pin;
    private final DeviceService.PairingType pairing;
    private final DeviceService service;
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean connected;
    private String mediaUrl;
    private String mimeType;
    private PlayStateStatus playState = PlayStateStatus.IDLE;
    private long position;
    private long playingSince;
    private long duration;

    /**
     * A setting entry: "name", "name:fail" (refuses to connect), "name:pin=1234" or "name:accept"
     * (the request is accepted on the TV).
     */
    public ConnectableDevice(String entry) {
        String[] parts = entry.trim().split(":", 2);
        friendlyName = parts[0].trim();
        String mode = parts.length > 1 ? parts[1].trim() : "";
        fails = mode.equals("fail");
        pin = mode.startsWith("pin=") ? mode.substring(4) : null;
        pairing = pin != null ? DeviceService.PairingType.PIN_CODE
                : mode.equals("accept") ? DeviceService.PairingType.FIRST_SCREEN : DeviceService.PairingType.NONE;
        service = new DeviceService(this, "DLNA");
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getConnectedServiceNames() {
        return service.getServiceName();
    }

    public boolean isConnected() {
        return connected;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    ready();
                } else if (fails) {
                    failed("Device does not answer");
                } else if (pairing != DeviceService.PairingType.NONE) {
                    for (ConnectableDeviceListener l : new ArrayList<>(listeners)) {
                        l.onPairingRequired(ConnectableDevice.this, service, pairing);
                    }
                    if (pairing == DeviceService.PairingType.FIRST_SCREEN) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ready();
                            }
                        }, ACCEPT_DELAY_MS);
                    }
                } else {
                    ready();
                }
            }
        });
    }

    /** The key sent through DeviceService.sendPairingKey. */
    public void onPairingKey(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pin != null && pin.equals(key)) {
                    ready();
                } else {
                    failed("Wrong pairing key");
                }
            }
        });
    }

    private void ready() {
        connected = true;
        for (ConnectableDeviceListener l : new ArrayList<>(listeners)) l.onDeviceReady(this);
    }

    private void failed(String message) {
        for (ConnectableDeviceListener l : new ArrayList<>(listeners)) {
            l.onConnectionFailed(this, new ServiceCommandError(message));
        }
    }

    public void disconnect() {
        boolean was = connected;
        connected = false;
        playState = PlayStateStatus.IDLE;
        if (was) {
            for (ConnectableDeviceListener l : new ArrayList<>(listeners)) l.onDeviceDisconnected(this);
        }
    }

    public void playMedia(String url, String mimeType, String title, ResponseListener<Object> listener) {
        if (!check(listener)) return;
        this.mediaUrl = url;
        this.mimeType = mimeType;
        duration = Long.getLong(MEDIA_LENGTH_PROPERTY, 120L) * 1000;
        position = 0;
        playingSince = SystemClock.uptimeMillis();
        playState = PlayStateStatus.PLAYING;
        answer(listener);
    }

    public void play(ResponseListener<Object> listener) {
        if (!check(listener)) return;
        if (playState == PlayStateStatus.PAUSED) {
            playingSince = SystemClock.uptimeMillis();
            playState = PlayStateStatus.PLAYING;
        }
        answer(listener);
    }

    public void pause(ResponseListener<Object> listener) {
        if (!check(listener)) return;
        if (getPlayState() == PlayStateStatus.PLAYING) {
            position = getPosition();
            playState = PlayStateStatus.PAUSED;
        }
        answer(listener);
    }

    public void stop(ResponseListener<Object> listener) {
        if (!check(listener)) return;
        position = 0;
        playState = PlayStateStatus.IDLE;
        answer(listener);
    }

    public void seek(long positionMs, ResponseListener<Object> listener) {
        if (!check(listener)) return;
        position = Math.max(0, Math.min(positionMs, duration));
        playingSince = SystemClock.uptimeMillis();
        answer(listener);
    }

    /** Milliseconds played; the media runs on the clock while playing, up to its length. */
    public long getPosition() {
        if (playState != PlayStateStatus.PLAYING) return position;
        return Math.min(duration, position + SystemClock.uptimeMillis() - playingSince);
    }

    public long getDuration() {
        return duration;
    }

    public PlayStateStatus getPlayState() {
        if (playState == PlayStateStatus.PLAYING && getPosition() >= duration) {
            position = duration;
            playState = PlayStateStatus.FINISHED;
        }
        return playState;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    private boolean check(ResponseListener<Object> listener) {
        if (connected) return true;
        if (listener != null) listener.onError(new ServiceCommandError("Not connected"));
        return false;
    }

    private void answer(ResponseListener<Object> listener) {
        if (listener != null) listener.onSuccess(null);
    }
}
