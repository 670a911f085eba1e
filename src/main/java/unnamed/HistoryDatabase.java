/*
 * Stores visited pages in one SQLite table. Each call opens the database through the helper, does
 * its work and closes it again, so no connection is held between calls. add keeps one row per URL
 * by deleting before inserting.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsavia.cast.xcast.MyApplication;

import java.util.ArrayList;

/** The browsing history in SQLite: one row per URL, the latest visit first. */
public class HistoryDatabase {
    private static final String TABLE = "history";
    private final Helper helper = new Helper(MyApplication.getInstance());

    /** Records a visit now; an earlier visit of the same URL is replaced. */
    public void add(HistoryEntry entry) {
        if (entry == null || entry.getUrl() == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting first keeps URLs unique, so a revisit moves the page to the top instead of
        // adding a duplicate.
        db.delete(TABLE, "url=?", new String[]{entry.getUrl()});
        ContentValues values = new ContentValues();
        values.put("title", entry.getTitle());
        values.put("url", entry.getUrl());
        // Wall-clock milliseconds; getRecent sorts on this column.
        values.put("time", System.currentTimeMillis());
        db.insert(TABLE, null, values);
        db.close();
    }

    /** The n latest visits, newest first. */
    public ArrayList<HistoryEntry> getRecent(int n) {
        ArrayList<HistoryEntry> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"title", "url"},
                null, null, null, null, "time desc, _id desc", String.valueOf(n));
        while (cursor.moveToNext()) {
            HistoryEntry entry = new HistoryEntry();
            entry.setTitle(cursor.getString(0));
            entry.setUrl(cursor.getString(1));
            list.add(entry);
        }
        cursor.close();
        db.close();
        return list;
    }

    public boolean clearAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABLE, null, null);
        db.close();
        // Returns true whatever the delete removed.
        return true;
    }

    public boolean delete(String url) {
        if (url == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int deleted = db.delete(TABLE, "url=?", new String[]{url});
        db.close();
        // True only when at least one row matched the URL.
        return deleted > 0;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1 with an empty onUpgrade: onCreate builds the table once and nothing ever
            // alters it.
            super(context, "history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, title text, url text, time integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
