/*
 * Keeps a history of cast media in one SQLite table, with the wall-clock time of the latest cast
 * of each path. add removes any row with the same path before inserting a fresh one, so casting an
 * item again moves it to the top of getAll, which reads every row ordered by that time, newest
 * first. Rows are removed singly by their generated id or by path.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsavia.cast.xcast.MyApplication;

import java.util.ArrayList;

/** The videos cast earlier, newest first (SQLite). */
public class RecentVideoStore {
    private static final String TABLE = "recent_video";
    /**
     * Each store makes its own helper on the application context from MyApplication; the database
     * file is opened lazily on the first db() call.
     */
    private final Helper helper = new Helper(MyApplication.getContext());

    public static class Record {
        public long id;
        public String path;
        public String title;
        public String mimeType;
        public String extraInfo;
        public long duration;
        public long time;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "recent_video.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is assigned by SQLite on insert and is what delete(Record) matches; time holds
            // the System.currentTimeMillis() value set in add.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT,"
                    + " title TEXT, mime_type TEXT, extra_info TEXT, duration INTEGER, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Records that the item started casting now; an earlier record of its path gives way. */
    public void add(MediaItem item) {
        // Only a VideoFileItem carries extra info and a duration; any other MediaItem is stored
        // with null and 0 for them.
        VideoFileItem video = item instanceof VideoFileItem ? (VideoFileItem) item : null;
        ContentValues values = new ContentValues();
        values.put("path", item.getPath());
        values.put("title", item.getTitle());
        values.put("mime_type", item.getMimeType());
        values.put("extra_info", video == null ? null : video.getExtraInfo());
        values.put("duration", video == null ? 0 : video.getDuration());
        values.put("time", System.currentTimeMillis());
        // Deleting by path first keeps at most one row per path; the new row gets a new id, so a
        // Record read earlier for that path no longer matches any row.
        deleteByPath(item.getPath());
        db().insert(TABLE, null, values);
    }

    public ArrayList<Record> getAll() {
        ArrayList<Record> records = new ArrayList<>();
        Cursor cursor = db().query(TABLE, new String[]{"id", "path", "title", "mime_type", "extra_info",
                "duration", "time"}, null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                Record record = new Record();
                // Indexes 0 to 6 follow the order of the projection array above.
                record.id = cursor.getLong(0);
                record.path = cursor.getString(1);
                record.title = cursor.getString(2);
                record.mimeType = cursor.getString(3);
                record.extraInfo = cursor.getString(4);
                record.duration = cursor.getLong(5);
                record.time = cursor.getLong(6);
                records.add(record);
            }
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            cursor.close();
        }
        return records;
    }

    public void delete(Record record) {
        db().delete(TABLE, "id = ?", new String[]{String.valueOf(record.id)});
    }

    public void deleteByPath(String path) {
        db().delete(TABLE, "path = ?", new String[]{path});
    }
}
