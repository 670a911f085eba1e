/*
 * Reads MediaStore through the application's content resolver. Listing runs on one shared
 * single-thread executor, so queries run one at a time in order, and each callback is invoked on
 * that worker thread with the finished list. The other helpers turn stored paths into URIs, open
 * an item in an outside player and remove the rows of deleted files.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torsavia.cast.xcast.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The phone's videos and music from MediaStore, and their addresses. */
public class MediaUri {
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri MUSIC = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final String ALBUM_ART = "content://media/external/audio/albumart";
    private static final ExecutorService QUERIES = Executors.newSingleThreadExecutor();

    /** Lists the videos, newest first, off the main thread; the callback runs on that thread. */
    public static void queryVideos(final MediaListCallback callback) {
        QUERIES.execute(new Runnable() {
            @Override
            public void run() {
                callback.onItemsLoaded(readVideos());
            }
        });
    }

    /** Lists the songs by title, off the main thread; the callback runs on that thread. */
    public static void queryMusic(final MediaListCallback callback) {
        QUERIES.execute(new Runnable() {
            @Override
            public void run() {
                callback.onItemsLoaded(readMusic());
            }
        });
    }

    private static ArrayList<MediaItem> readVideos() {
        ArrayList<MediaItem> items = new ArrayList<>();
        // The column indexes read below follow this projection order: 0 path, 1 title, 2 MIME
        // type, 3 duration, and so on.
        Cursor cursor = resolver().query(VIDEOS, new String[]{MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATE_ADDED},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list rather than an error.
        if (cursor == null) return items;
        try {
            while (cursor.moveToNext()) {
                VideoFileItem item = new VideoFileItem();
                item.setPath(cursor.getString(0));
                item.setTitle(cursor.getString(1));
                item.setMimeType(cursor.getString(2));
                item.setDuration(cursor.getLong(3));
                item.setWidth(cursor.getInt(4));
                item.setHeight(cursor.getInt(5));
                // DATE_ADDED is stored in seconds; multiplying by 1000 gives milliseconds, so
                // 1500000000 becomes 1500000000000.
                item.setDateAdded(cursor.getLong(6) * 1000);
                // Size text such as "1920x1080".
                item.setExtraInfo(item.getWidth() + "x" + item.getHeight());
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private static ArrayList<MediaItem> readMusic() {
        ArrayList<MediaItem> items = new ArrayList<>();
        // Only rows with a non-zero IS_MUSIC flag, sorted by title; indexes below are 0 path, 1
        // title, 2 MIME type, 3 artist, 4 album id.
        Cursor cursor = resolver().query(MUSIC, new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor == null) return items;
        try {
            while (cursor.moveToNext()) {
                // The cover is the album-art address plus the album id, so album 42 gives
                // ALBUM_ART + "/42".
                items.add(new AudioItem(cursor.getString(0), cursor.getString(2), cursor.getString(1),
                        ALBUM_ART + "/" + cursor.getLong(4), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** A cover or file as an address: a path becomes a file URI, anything else is parsed. */
    public static Uri from(String path) {
        // Empty or null input gives null.
        if (TextUtils.isEmpty(path)) return null;
        return path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
    }

    /** Opens the item at index in the phone's own player (its MediaStore address when it has one). */
    public static void playOnPhone(List<MediaItem> items, int index, Context context) {
        MediaItem item = items.get(index);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A content URI is preferred so the other app can read the file through the granted
        // permission rather than by path.
        intent.setDataAndType(contentUri(item), item.getMimeType());
        // NEW_TASK lets a context that is not an activity start the activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Uri contentUri(MediaItem item) {
        Uri table = item.getType() == MediaItem.TYPE_AUDIO ? MUSIC : VIDEOS;
        // Finds the row whose DATA column equals the item's path, in the audio or video table
        // chosen by the item's type.
        Cursor cursor = resolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{item.getPath()}, null);
        if (cursor != null) {
            try {
                // The first match's _ID gives an address such as VIDEOS/57; the cursor is still
                // closed on this early return.
                if (cursor.moveToFirst()) return ContentUris.withAppendedId(table, cursor.getLong(0));
            } finally {
                cursor.close();
            }
        }
        // With no match, the path itself is turned into a URI.
        return from(item.getPath());
    }

    /** Drops the rows of a deleted file. */
    public static void removeFile(String path) {
        String[] args = {path};
        // Both tables are tried because the file's type is not known here; a table with no
        // matching row is left as it is.
        resolver().delete(VIDEOS, MediaStore.MediaColumns.DATA + " = ?", args);
        resolver().delete(MUSIC, MediaStore.MediaColumns.DATA + " = ?", args);
    }

    private static ContentResolver resolver() {
        // Application context, so the resolver is not tied to any screen.
        return MyApplication.getContext().getContentResolver();
    }
}
