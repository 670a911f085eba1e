// Stand-in for the cast library's device discovery. The network is not searched: the devices
// "found" are the ones named in the system property xcast.devices (comma-separated setting
// entries, see ConnectableDevice), none by default. Each search reads the setting again and
// reports to the listeners, on the main thread, the devices that came and went.
package com.torsavia.cast.core.discovery;

import android.os.Handler;
import android.os.Looper;

import com.torsavia.cast.core.device.ConnectableDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.DeviceListener;

public class DiscoveryManager {
    public static final String DEVICES_PROPERTY = "xcast.devices";

    private static final DiscoveryManager INSTANCE = new DiscoveryManager();

    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();
    private final List<DeviceListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DiscoveryManager getInstance() {
        return INSTANCE;
    }

    /** Adds a listener and searches; it hears of every device found so far and from now on. */
    public void addListener(final DeviceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) return;
                search();
                for (ConnectableDevice device : new ArrayList<>(devices.values())) {
                    listener.onDeviceAdded(device);
                }
            }
        });
    }

    public void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    public List<ConnectableDevice> getCompatibleDevices() {
        return new ArrayList<>(devices.values());
    }

    /** Reads the setting again and reports the devices that came and went. */
    public void rescan() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                search();
            }
        });
    }

    private void search() {
        Map<String, String> found = new LinkedHashMap<>();
        String setting = System.getProperty(DEVICES_PROPERTY, "");
        for (String entry : setting.split(",")) {
            String name = entry.split(":", 2)[0].trim();
            if (!name.isEmpty()) found.put(name, entry);
        }
        for (String name : new ArrayList<>(devices.keySet())) {
            if (!found.containsKey(name)) {
                ConnectableDevice gone = devices.remove(name);
                for (DeviceListener l : new ArrayList<>(listeners)) l.onDeviceRemoved(gone);
            }
        }
        for (Map.Entry<String, String> e : found.entrySet()) {
            if (!devices.containsKey(e.getKey())) {
                ConnectableDevice device = new ConnectableDevice(e.getValue());
                devices.put(e.getKey(), device);
                for (DeviceListener l : new ArrayList<>(listeners)) l.onDeviceAdded(device);
            }
        }
    }
}
