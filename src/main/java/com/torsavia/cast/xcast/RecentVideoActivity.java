package com.torsavia.cast.xcast;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.CastDeviceAdapter;
import unnamed.DayUtils;
import unnamed.FileDeleter;
import unnamed.MediaItem;
import unnamed.RecentVideoAdapter;
import unnamed.RecentVideoStore;

/** The videos cast earlier, newest first under day headers. */
public class RecentVideoActivity extends BaseActivity {
    private RecentVideoAdapter adapter;
    private View emptyView;

    private final FileDeleter fileDeleter = new FileDeleter(new FileDeleter.Listener() {
        @Override
        public void onFileDeleted(File file) {
            load();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        setTitle(R.string.recent_videos);
        emptyView = findViewById(R.id.empty);
        adapter = new RecentVideoAdapter(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        load();
    }

    /** Lists the records after a header of their day (the day's first millisecond). */
    private void load() {
        ArrayList<Object> items = new ArrayList<>();
        LinkedHashMap<Long, ArrayList<RecentVideoStore.Record>> groups = new LinkedHashMap<>();
        for (RecentVideoStore.Record record : new RecentVideoStore().getAll()) {
            Long day = DayUtils.startOfDay(record.time);
            if (!groups.containsKey(day)) {
                groups.put(day, new ArrayList<RecentVideoStore.Record>());
                items.add(day);
            }
            groups.get(day).add(record);
            items.add(record);
        }
        adapter.setItems(items);
        adapter.setGroupedItems(groups);
        adapter.notifyDataSetChanged();
        onHistoryChanged();
    }

    public void onHistoryChanged() {
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void castItem(MediaItem item) {
        CastDeviceAdapter.castItem(this, item);
    }

    public FileDeleter getFileDeleter() {
        return fileDeleter;
    }
}
