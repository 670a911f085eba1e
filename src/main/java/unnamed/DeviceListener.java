/*
 * Callback told when a ConnectableDevice is added or removed.
 */
package unnamed;

import com.torsavia.cast.core.device.ConnectableDevice;

public interface DeviceListener {
    void onDeviceAdded(ConnectableDevice device);

    void onDeviceRemoved(ConnectableDevice device);
}
