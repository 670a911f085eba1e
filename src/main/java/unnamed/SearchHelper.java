/*
 * Filters the video or music list returned by MediaUri by title. An empty query gets onItems(null)
 * at once; otherwise onStart is sent, the whole list loads, each item whose title contains the
 * query, ignoring case, is posted to onItem, and one final post hands all matches to onItems. A
 * null or empty list posts onItems(null) while a list without matches posts an empty list, so
 * callers must treat both as no results.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

public class SearchHelper {
    public static void searchVideos(String query, SearchProvider.SearchCallback<MediaItem> cb) {
        loadVideos(query, cb);
    }

    public static void searchMusic(String query, SearchProvider.SearchCallback<MediaItem> cb) {
        loadMusic(query, cb);
    }

    /**
     * cb may be null and every use is guarded. The empty-query reply is delivered directly on the
     * calling thread, not through TaskExecutor, and no onStart precedes it.
     */
    private static void loadVideos(String query, SearchProvider.SearchCallback<MediaItem> cb) {
        if (TextUtils.isEmpty(query)) {
            if (cb != null) {
                cb.onItems(null);
            }
            return;
        }
        if (cb != null) {
            cb.onStart();
        }
        MediaUri.queryVideos(new MediaListCallback() {
            public void onItemsLoaded(ArrayList<MediaItem> files) {
                if (files == null || files.isEmpty()) {
                    TaskExecutor.getInstance().post(new Runnable() {
                        public void run() {
                            if (cb != null) {
                                cb.onItems(null);
                            }
                        }
                    });
                    return;
                }
                final ArrayList<MediaItem> results = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    final MediaItem item = files.get(i);
                    // Case-insensitive substring test: query "cat" matches title "My CAT clip"
                    // because both sides are lowercased before contains.
                    if (item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                        results.add(item);
                        // One post per match, then one more carrying the full list after the loop.
                        TaskExecutor.getInstance().post(new Runnable() {
                            public void run() {
                                if (cb != null) {
                                    cb.onItem(item);
                                }
                            }
                        });
                    }
                }
                // results is not changed after this post, so the receiver gets every match.
                TaskExecutor.getInstance().post(new Runnable() {
                    public void run() {
                        if (cb != null) {
                            cb.onItems(results);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same steps as loadVideos over MediaUri.queryMusic; a change to the matching rule must be
     * made in both.
     */
    private static void loadMusic(String query, SearchProvider.SearchCallback cb) {
        if (TextUtils.isEmpty(query)) {
            if (cb != null) {
                cb.onItems(null);
            }
            return;
        }
        if (cb != null) {
            cb.onStart();
        }
        MediaUri.queryMusic(new MediaListCallback() {
            public void onItemsLoaded(ArrayList<MediaItem> files) {
                if (files == null || files.isEmpty()) {
                    TaskExecutor.getInstance().post(new Runnable() {
                        public void run() {
                            if (cb != null) {
                                cb.onItems(null);
                            }
                        }
                    });
                    return;
                }
                final ArrayList<MediaItem> results = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    final MediaItem item = files.get(i);
                    if (item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                        results.add(item);
                        TaskExecutor.getInstance().post(new Runnable() {
                            public void run() {
                                if (cb != null) {
                                    cb.onItem(item);
                                }
                            }
                        });
                    }
                }
                TaskExecutor.getInstance().post(new Runnable() {
                    public void run() {
                        if (cb != null) {
                            cb.onItems(results);
                        }
                    }
                });
            }
        });
    }
}
