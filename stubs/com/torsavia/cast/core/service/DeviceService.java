// Stand-in for the cast library's device service: the protocol a device is reached by, which may
// ask for a pairing key before it connects.
package com.torsavia.cast.core.service;

import com.torsavia.cast.core.device.ConnectableDevice;

public class DeviceService {
    public enum PairingType {
        NONE, FIRST_SCREEN, PIN_CODE
    }

    private final ConnectableDevice device;
    private final String name;

    public DeviceService(ConnectableDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    public String getServiceName() {
        return name;
    }

    /** Sends the key the user read on the receiver; the device connects if it is right. */
    public void sendPairingKey(String key) {
        device.onPairingKey(key);
    }
}
