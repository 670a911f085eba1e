package com.torsavia.cast.xcast;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.CastDeviceAdapter;
import unnamed.CastManager;
import unnamed.FileDeleter;
import unnamed.MediaItem;
import unnamed.MusicSearchProvider;
import unnamed.SearchProvider;
import unnamed.VideoSearchProvider;

/** Searches the phone's videos, or its music with EXTRA_MUSIC, by title as the user types. */
public class SearchActivity extends BaseActivity {
    public static final String EXTRA_MUSIC = "music";

    private SearchProvider<MediaItem> provider;
    private BaseItemAdapter<MediaItem> adapter;
    private String query = "";

    private final FileDeleter fileDeleter = new FileDeleter(new FileDeleter.Listener() {
        @Override
        public void onFileDeleted(File file) {
            search(query);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        provider = getIntent().getBooleanExtra(EXTRA_MUSIC, false)
                ? new MusicSearchProvider() : new VideoSearchProvider();
        setTitle(provider.getTitleResId());
        adapter = provider.getDataSource(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on a result does what its menu "Cast to" does: the results become the
                // queue and the result is cast.
                CastManager.getInstance().clearQueue();
                CastManager.getInstance().addAll(adapter.getItems());
                castItem(adapter.getItem(position));
            }
        });
        ((EditText) findViewById(R.id.search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(final String text) {
        query = text;
        provider.search(text, new SearchProvider.SearchCallback<MediaItem>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onItem(MediaItem item) {
            }

            @Override
            public void onItems(List<MediaItem> items) {
                // An answer to an older query is dropped.
                if (!text.equals(query) || isFinishing()) return;
                adapter.setItems(items == null ? null : new ArrayList<>(items));
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void castItem(MediaItem item) {
        CastDeviceAdapter.castItem(this, item);
    }

    public void deleteItem(MediaItem item) {
        fileDeleter.deleteFile(new File(item.getPath()));
    }
}
