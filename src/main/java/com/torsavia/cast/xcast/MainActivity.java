package com.torsavia.cast.xcast;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mopub.common.util.Views;
import com.torsavia.cast.xcast.ad.AdManagerListener;
import com.torsavia.cast.xcast.ad.VideoFolderAdManager;
import com.torsavia.cast.xcast.ad.VideoFolderCard;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.AudioListAdapter;
import unnamed.BaseItemAdapter;
import unnamed.CastDeviceAdapter;
import unnamed.CastManager;
import unnamed.DisplayUtils;
import unnamed.FileDeleter;
import unnamed.GridSpacingDecoration;
import unnamed.HeaderVideoAdapter;
import unnamed.LinearSpacingDecoration;
import unnamed.MediaItem;
import unnamed.MediaListCallback;
import unnamed.MediaUri;
import unnamed.TaskExecutor;
import unnamed.VideoActionCallback;
import unnamed.VideoFileItem;
import unnamed.VideoFolder;
import unnamed.VideoFolderAdapter;
import unnamed.VideoFragmentAdapter;
import unnamed.VideoListAdapter;
import unnamed.VideoPhotoAdapter;

/**
 * The start: the phone's video folders (row 0 the recently added videos), a folder's videos in a
 * list, grid or photo layout, and the music; its menu opens music, search and recent videos.
 */
public class MainActivity extends BaseActivity implements VideoActionCallback {
    private static final long RECENT_PERIOD = 7L * 24 * 60 * 60 * 1000;
    private static final int LAYOUT_LIST = 0, LAYOUT_GRID = 1, LAYOUT_PHOTO = 2;
    private static final int REQUEST_MEDIA = 1;

    private RecyclerView list;
    private View emptyView;
    private RecyclerView.ItemDecoration decoration;
    private final VideoFolderAdapter folderAdapter = new VideoFolderAdapter();
    private ArrayList<MediaItem> recentVideos = new ArrayList<>();
    private BaseItemAdapter shownAdapter;
    private int layoutStyle = LAYOUT_LIST;
    private View headerAd;

    /** A newly loaded header ad (also the one that replaces a clicked ad) goes above the videos. */
    private final AdManagerListener<VideoFolderCard> headerAdListener = new AdManagerListener<VideoFolderCard>() {
        @Override
        public void onAdLoaded(VideoFolderCard ad) {
            if (!isFinishing() && shownAdapter instanceof HeaderVideoAdapter) {
                showHeaderAd((HeaderVideoAdapter) shownAdapter);
            }
        }
    };

    /**
     * A tap on a video or song row does what the row's menu "Cast to" does: the list becomes the
     * queue (the list layout's menu stops what plays first) and the item is cast.
     */
    private final BaseItemAdapter.OnItemClickListener castOnTap = new BaseItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A header ad row comes before the items.
            int index = position - (shownAdapter.getItemCount() - shownAdapter.getItems().size());
            if (index < 0) return;
            if (shownAdapter instanceof VideoListAdapter) CastManager.getInstance().stop();
            CastManager.getInstance().clearQueue();
            CastManager.getInstance().addAll(shownAdapter.getItems());
            castItem((MediaItem) shownAdapter.getItem(index));
        }
    };

    private final FileDeleter fileDeleter = new FileDeleter(new FileDeleter.Listener() {
        @Override
        public void onFileDeleted(File file) {
            ArrayList items = shownAdapter == null ? null : shownAdapter.getItems();
            for (int i = 0; items != null && i < items.size(); i++) {
                if (file.getPath().equals(((MediaItem) items.get(i)).getPath())) {
                    items.remove(i);
                    break;
                }
            }
            showList(shownAdapter == null ? folderAdapter : shownAdapter);
            loadVideos();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        list = (RecyclerView) findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        folderAdapter.setItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                VideoFolder folder = folderAdapter.getFolder(position);
                showVideos(folder == null ? getString(R.string.recent_added) : folder.getName(),
                        folder == null ? recentVideos : folder.getVideos());
            }
        });
        showFolders();
        // From the start the queue listens to the player: it records casts and plays the queue.
        CastManager.getInstance();
        VideoFolderAdManager.getInstance().registerListener(headerAdListener);
        VideoFolderAdManager.getInstance().load();
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_MEDIA);
        } else {
            loadVideos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_MEDIA) loadVideos();
    }

    private void loadVideos() {
        MediaUri.queryVideos(new MediaListCallback() {
            @Override
            public void onItemsLoaded(final ArrayList<MediaItem> videos) {
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        onVideosLoaded(videos);
                    }
                });
            }
        });
    }

    /** Groups the videos (newest first) by their folder and picks the recently added ones. */
    private void onVideosLoaded(ArrayList<MediaItem> videos) {
        LinkedHashMap<String, VideoFolder> folders = new LinkedHashMap<>();
        ArrayList<MediaItem> recent = new ArrayList<>();
        for (MediaItem video : videos) {
            File parent = new File(video.getPath()).getParentFile();
            String key = parent == null ? "/" : parent.getPath();
            if (!folders.containsKey(key)) {
                folders.put(key, new VideoFolder(parent == null ? key : parent.getName()));
            }
            folders.get(key).getVideos().add(video);
            if (System.currentTimeMillis() - ((VideoFileItem) video).getDateAdded() < RECENT_PERIOD) {
                recent.add(video);
            }
        }
        recentVideos = recent;
        folderAdapter.setItems(new ArrayList<>(folders.values()));
        folderAdapter.setRecentCount(recent.size());
        if (shownAdapter == null) showList(folderAdapter);
    }

    private void showFolders() {
        shownAdapter = null;
        setTitle(R.string.app_name);
        setLayout(new LinearLayoutManager(this), null);
        showList(folderAdapter);
        supportInvalidateOptionsMenu();
    }

    private void showVideos(String title, ArrayList<MediaItem> videos) {
        setTitle(title);
        HeaderVideoAdapter adapter;
        int spacing = DisplayUtils.dpToPx(this, 8);
        if (layoutStyle == LAYOUT_GRID) {
            adapter = new VideoFragmentAdapter(this);
            final GridLayoutManager manager = new GridLayoutManager(this, 2);
            final HeaderVideoAdapter grid = adapter;
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return grid.getItemViewType(position) == 0 ? manager.getSpanCount() : 1;
                }
            });
            setLayout(manager, new GridSpacingDecoration(spacing, spacing, spacing, spacing, spacing, false));
        } else if (layoutStyle == LAYOUT_PHOTO) {
            adapter = new VideoPhotoAdapter(this);
            setLayout(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false),
                    new LinearSpacingDecoration(spacing, spacing, spacing));
        } else {
            adapter = new VideoListAdapter(this);
            setLayout(new LinearLayoutManager(this), null);
        }
        adapter.setItems(videos);
        adapter.setItemClickListener(castOnTap);
        showHeaderAd(adapter);
        shownAdapter = adapter;
        showList(adapter);
        supportInvalidateOptionsMenu();
    }

    /** Puts the header ad of the video lists above the videos when one is loaded. */
    private void showHeaderAd(HeaderVideoAdapter adapter) {
        VideoFolderCard card = VideoFolderAdManager.getInstance().pollAd();
        if (card == null) {
            VideoFolderAdManager.getInstance().load();
            return;
        }
        Views.removeFromParent(headerAd);
        headerAd = card.getContainer();
        Views.removeFromParent(headerAd);
        adapter.setHeaderView(headerAd);
        if (decoration instanceof GridSpacingDecoration) { // the grid's first row is the header
            int spacing = DisplayUtils.dpToPx(this, 8);
            setLayout(list.getLayoutManager(), new GridSpacingDecoration(spacing, spacing, spacing, spacing, spacing, true));
        }
        adapter.notifyDataSetChanged();
        VideoFolderAdManager.getInstance().releaseAd(card);
    }

    private void showMusic() {
        setTitle(R.string.music);
        final AudioListAdapter adapter = new AudioListAdapter(this);
        adapter.setItemClickListener(castOnTap);
        shownAdapter = adapter;
        setLayout(new LinearLayoutManager(this), null);
        showList(adapter);
        supportInvalidateOptionsMenu();
        MediaUri.queryMusic(new MediaListCallback() {
            @Override
            public void onItemsLoaded(final ArrayList<MediaItem> songs) {
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(songs);
                        if (shownAdapter == adapter) showList(adapter);
                    }
                });
            }
        });
    }

    private void setLayout(RecyclerView.LayoutManager manager, RecyclerView.ItemDecoration newDecoration) {
        if (decoration != null) list.removeItemDecoration(decoration);
        decoration = newDecoration;
        if (decoration != null) list.addItemDecoration(decoration);
        list.setLayoutManager(manager);
    }

    private void showList(RecyclerView.Adapter adapter) {
        if (list.getAdapter() != adapter) {
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.layout_style).setVisible(shownAdapter instanceof HeaderVideoAdapter);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.layout_style) {
            layoutStyle = (layoutStyle + 1) % 3;
            showVideos(getTitle().toString(), ((HeaderVideoAdapter) shownAdapter).getItems());
        } else if (item.getItemId() == R.id.music) {
            showMusic();
        } else if (item.getItemId() == R.id.search) {
            startActivity(new Intent(this, SearchActivity.class)
                    .putExtra(SearchActivity.EXTRA_MUSIC, shownAdapter instanceof AudioListAdapter));
        } else if (item.getItemId() == R.id.recent_videos) {
            startActivity(new Intent(this, RecentVideoActivity.class));
        } else if (item.getItemId() == R.id.browser) {
            startActivity(new Intent(this, WebBrowser.class));
        } else if (item.getItemId() == R.id.bookmarks) {
            BookmarkActivity.start(this);
        } else if (item.getItemId() == R.id.history) {
            HistoryActivity.start(this);
        } else if (item.getItemId() == R.id.premium) {
            PremiumActivity.start(this);
        } else if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoFolderAdManager.getInstance().unregisterListener(headerAdListener);
        Views.removeFromParent(headerAd);
    }

    @Override
    public void onBackPressed() {
        if (shownAdapter != null) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void castItem(unnamed.MediaItem item) {
        CastDeviceAdapter.castItem(this, item);
    }

    /** Asks first; then the file is deleted and the lists update. */
    @Override
    public void deleteFile(final File file) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fileDeleter.deleteFile(file);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
