/*
 * Shows one switch bound to the shared PopupBlockSettings: it starts from the stored value, and
 * each toggle writes the new value straight back with no separate save step.
 */
package com.torsavia.cast.xcast;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.CompoundButton;

import unnamed.PopupBlockSettings;

/** Settings: the browser's pop-up blocking switch. */
public class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.settings);
        // The action bar may be absent, so the up arrow is turned on only when there is one. Its
        // tap arrives in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SwitchCompat popupBlock = (SwitchCompat) findViewById(R.id.popup_block);
        // Set before the listener is attached, so loading the stored state does not write it back.
        popupBlock.setChecked(PopupBlockSettings.getInstance().getPopupBlockEnabled());
        popupBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PopupBlockSettings.getInstance().setPopupBlockEnabled(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this screen. Other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
