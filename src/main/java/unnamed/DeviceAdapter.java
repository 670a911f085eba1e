/*
 * Keeps each device that discovery reports in found, and the ones passing accept in shown, which
 * is the list the ListView draws. Each report or filter change rebuilds shown through update. show
 * registers the adapter as a discovery listener and builds the dialog; the dialog's dismissal
 * removes the adapter again and calls the cancel callback. Row, remove and refresh clicks go to
 * the Listener along with this adapter, so the receiver can read getDevice at that position.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavia.cast.core.device.ConnectableDevice;
import com.torsavia.cast.core.discovery.DiscoveryManager;
import com.torsavia.cast.xcast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The device picker: a dialog listing the devices that discovery reports while it is open. A row
 * click picks a device; a connected device's remove button disconnects; the refresh button
 * searches again.
 */
public class DeviceAdapter extends BaseAdapter implements DeviceListener {

    /**
     * Positions refer to shown, the filtered list.
     */
    public interface Listener {
        void onItemClick(DeviceAdapter adapter, View v, int position);

        void onItemRemove(DeviceAdapter adapter, int position);

        void onRefreshClick(DeviceAdapter adapter, View v);
    }

    /**
     * Called when the picker's dialog is dismissed, whether by the user or by close.
     */
    public interface Callback {
        void onCancel(DeviceAdapter adapter);
    }

    protected final Activity activity;
    private final boolean removable;
    /**
     * Devices in the order discovery reported them, each held once.
     */
    private final List<ConnectableDevice> found = new ArrayList<>();
    /**
     * Rebuilt from found by update; rows and positions refer to this list.
     */
    private final List<ConnectableDevice> shown = new ArrayList<>();
    private String filter;
    private Listener listener;
    private Callback cancelCallback;
    private AlertDialog dialog;

    public DeviceAdapter(Activity activity, boolean removable) {
        this.activity = activity;
        this.removable = removable;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCancelCallback(Callback callback) {
        this.cancelCallback = callback;
    }

    /** Shows only devices whose name holds the text; null shows all. */
    public void setFilter(String filter) {
        this.filter = filter;
        update();
    }

    protected boolean accept(ConnectableDevice device) {
        // A null or empty filter accepts every device; otherwise the match ignores case, so "tv"
        // matches "Living Room TV".
        return TextUtils.isEmpty(filter) || device.getFriendlyName().toLowerCase().contains(filter.toLowerCase());
    }

    protected void update() {
        shown.clear();
        for (ConnectableDevice device : found) {
            // Subclasses narrow the list by overriding accept, and update must run again after any
            // change to what accept tests.
            if (accept(device)) shown.add(device);
        }
        notifyDataSetChanged();
    }

    public ConnectableDevice getDevice(int position) {
        // Out-of-range positions give null instead of throwing.
        return position < 0 || position >= shown.size() ? null : shown.get(position);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list offers one; the remove listener is set again below so
        // that it carries this row's position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.device_item, parent, false);
        ConnectableDevice device = shown.get(position);
        ((TextView) view.findViewById(R.id.name)).setText(device.getFriendlyName());
        ((TextView) view.findViewById(R.id.subtitle)).setText(device.isConnected()
                ? activity.getString(R.string.device_connected) : device.getConnectedServiceNames());
        View remove = view.findViewById(R.id.remove);
        // Only a removable picker offers removal, and only for a connected device.
        remove.setVisibility(removable && device.isConnected() ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemRemove(DeviceAdapter.this, position);
            }
        });
        return view;
    }

    @Override
    public void onDeviceAdded(ConnectableDevice device) {
        // A device reported again is ignored, so it keeps its first place.
        if (!found.contains(device)) {
            found.add(device);
            update();
        }
    }

    @Override
    public void onDeviceRemoved(ConnectableDevice device) {
        found.remove(device);
        update();
    }

    /** Opens the picker and searches for devices while it is open. */
    public void show() {
        // Registered before the showing check, so a second call while the dialog is open calls
        // addListener again and returns without building a new dialog.
        DiscoveryManager.getInstance().addListener(this);
        if (dialog != null && dialog.isShowing()) return;
        View view = LayoutInflater.from(activity).inflate(R.layout.device_picker, null);
        ListView list = view.findViewById(R.id.list);
        // The empty view shows while shown holds no devices.
        list.setEmptyView(view.findViewById(R.id.empty));
        list.setAdapter(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null) listener.onItemClick(DeviceAdapter.this, v, position);
            }
        });
        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh asks discovery to rescan before the listener hears of the click.
                DiscoveryManager.getInstance().rescan();
                if (listener != null) listener.onRefreshClick(DeviceAdapter.this, v);
            }
        });
        dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Any dismissal, by the user or through close, stops listening and calls whichever
                // cancel callback is set at that moment.
                DiscoveryManager.getInstance().removeListener(DeviceAdapter.this);
                if (cancelCallback != null) cancelCallback.onCancel(DeviceAdapter.this);
            }
        });
        dialog.show();
    }

    public void clear() {
        found.clear();
        update();
    }

    /** Closes the picker; discovery stops with it. */
    public void close() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Removes the listener even when no dialog is showing.
        DiscoveryManager.getInstance().removeListener(this);
    }

    public void destroy() {
        close();
        // After destroy, no click or dismissal reaches the old listener or callback, and the next
        // show builds a new dialog.
        listener = null;
        cancelCallback = null;
        dialog = null;
    }
}
