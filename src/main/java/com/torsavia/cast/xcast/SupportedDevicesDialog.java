/*
 * Builds a fixed list of four receiver kinds, each with a name, a description and the same cast
 * icon. It shows them through SupportedAdapter in a vertical RecyclerView inside an alert dialog.
 * Nothing is kept between calls: each show() builds the rows, adapter and list again.
 */
package com.torsavia.cast.xcast;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import unnamed.SupportedAdapter;
import unnamed.SupportedItem;

/** Lists the kinds of receiver the app casts to. */
public class SupportedDevicesDialog {
    /**
     * Source of the strings and the context for the list and the dialog, which shows on this
     * activity.
     */
    private final Activity activity;

    public SupportedDevicesDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        ArrayList<SupportedItem> items = new ArrayList<>();
        items.add(new SupportedItem(activity.getString(R.string.device_chromecast), activity.getString(R.string.device_chromecast_des), R.drawable.ic_cast));
        items.add(new SupportedItem(activity.getString(R.string.device_dlna), activity.getString(R.string.device_dlna_des), R.drawable.ic_cast));
        items.add(new SupportedItem(activity.getString(R.string.device_fire_tv), activity.getString(R.string.device_fire_tv_des), R.drawable.ic_cast));
        items.add(new SupportedItem(activity.getString(R.string.device_roku), activity.getString(R.string.device_roku_des), R.drawable.ic_cast));
        SupportedAdapter adapter = new SupportedAdapter();
        adapter.setItems(items);
        // The list is built in code and becomes the dialog's whole body. LinearLayoutManager
        // stacks its rows vertically.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The OK button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(R.string.supported_devices)
                .setView(list).setPositiveButton(R.string.ok, null).show();
    }
}
