package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.torsavia.cast.core.device.ConnectableDevice;
import com.torsavia.cast.core.device.ConnectableDeviceListener;
import com.torsavia.cast.core.service.DeviceService;
import com.torsavia.cast.core.service.command.ServiceCommandError;
import com.torsavia.cast.xcast.ControlActivity;
import com.torsavia.cast.xcast.player.PlayerManager;
import com.torsavia.cast.xcast.view.dialog.PairingCallback;

import java.util.List;

/** The device picker of the cast flow; it can list only the devices that are connected. */
public class CastDeviceAdapter extends DeviceAdapter {
    /**
     * False by default, so the picker lists every device found until told otherwise.
     */
    private boolean connectedOnly;

    /** removable: a connected device's row offers to disconnect it. */
    public CastDeviceAdapter(Activity activity, boolean removable) {
        super(activity, removable);
    }

    /** Lists all devices found, or only the connected ones, in the picker and shows it. */
    public void setConnectedOnly(boolean connectedOnly) {
        this.connectedOnly = connectedOnly;
        // Refilters the found devices before the picker opens, so the first rows drawn already
        // follow the new setting.
        update();
        show();
    }

    @Override
    protected boolean accept(ConnectableDevice device) {
        // The name filter of DeviceAdapter still applies on top of this one.
        return super.accept(device) && (!connectedOnly || device.isConnected());
    }

    /**
     * The one cast flow of every list and the browser: with a device connected the item opens in
     * the control screen; otherwise the picker lists the devices found, and the one picked is
     * connected (asking its pin if it wants one) and shown with the item before casting starts.
     */
    public static void castItem(final Activity activity, final MediaItem item) {
        if (PlayerManager.getInstance().isConnected()) {
            openControl(activity, item);
            return;
        }
        CastDeviceAdapter adapter = new CastDeviceAdapter(activity, false);
        adapter.setListener(new Listener() {
            @Override
            public void onItemClick(DeviceAdapter adapter, View v, int position) {
                ConnectableDevice device = adapter.getDevice(position);
                // Closes the picker and clears its listener before connecting, so a second row
                // click cannot start another connection.
                adapter.destroy();
                // getDevice returns null for a position outside the rows shown.
                if (device != null) connect(activity, device, item);
            }

            @Override
            public void onItemRemove(DeviceAdapter adapter, int position) {
            }

            @Override
            public void onRefreshClick(DeviceAdapter adapter, View v) {
            }
        });
        // False here, so every device found is listed to pick from.
        adapter.setConnectedOnly(false);
    }

    private static void connect(final Activity activity, final ConnectableDevice device, final MediaItem item) {
        // Added before connect() so it is in place for every callback of this attempt.
        device.addListener(new ConnectableDeviceListener() {
            private AlertDialog requestDialog;

            @Override
            public void onDeviceReady(ConnectableDevice device) {
                // The attempt is over: the listener goes and any request dialog closes before the
                // device becomes the player's.
                end(device);
                PlayerManager.getInstance().setDevice(device);
                // The device is still set when the activity is finishing; only the dialog is
                // skipped.
                if (activity.isFinishing()) return;
                new ConnectedDeviceDialog(activity, device, item).show(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openControl(activity, item);
                    }
                });
            }

            @Override
            public void onDeviceDisconnected(ConnectableDevice device) {
                end(device);
            }

            @Override
            public void onPairingRequired(final ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
                // Pairing that is not by pin is accepted on the device itself; the dialog is kept
                // so end() can close it.
                if (pairingType != DeviceService.PairingType.PIN_CODE) {
                    requestDialog = AppDialogs.showConnectionRequestDialog(activity, device);
                    return;
                }
                // Inside the PairingCallback, this would name the callback, not the device
                // listener.
                final ConnectableDeviceListener self = this;
                AppDialogs.showPinDialog(activity, device, service, new PairingCallback() {
                    @Override
                    public void onConfirmed() {
                    }

                    @Override
                    public void onCancelled() {
                        // Removed before disconnect(), so this flow hears nothing further from the
                        // cancelled device.
                        device.removeListener(self);
                        device.disconnect();
                    }
                });
            }

            @Override
            public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
            }

            @Override
            public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
                end(device);
                if (!activity.isFinishing()) AppDialogs.showConnectionFailedDialog(activity);
            }

            // Called on each outcome that ends the attempt: ready, disconnected or failed.
            private void end(ConnectableDevice device) {
                device.removeListener(this);
                if (requestDialog != null && requestDialog.isShowing()) requestDialog.dismiss();
            }
        });
        device.connect();
    }

    /** The control screen playing the item: "data" is the item, "playing_type" its type less one. */
    public static void openControl(Activity activity, MediaItem item) {
        // putExtra takes the item only because MediaItem is Parcelable or Serializable.
        activity.startActivity(new Intent(activity, ControlActivity.class)
                .putExtra("data", item)
                .putExtra("playing_type", item.getType() - 1));
    }
}
