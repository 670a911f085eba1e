/*
 * Stores bookmarks (title, url, icon, time) in one SQLite table through a private SQLiteOpenHelper
 * built on the application context, and maps the rows to Bookmark objects. The time value acts as
 * the row key: update and remove select rows by it, and getRecent sorts by it with the newest
 * first. Title and url are written as empty strings when null, so contains can match them with
 * plain equality.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsavia.cast.xcast.MyApplication;

import java.util.ArrayList;

public class BookmarkStore {
	private BookmarkDbHelper dbHelper;

	public BookmarkStore() {
		dbHelper = new BookmarkDbHelper(MyApplication.getInstance());
	}

	public ArrayList<Bookmark> getAll() {
		// A limit of -1 is not positive, so getRecent passes a null SQL limit and returns every
		// row, newest first.
		return getRecent(-1);
	}

	/**
	 * Returns at most number bookmarks, sorted by time in descending order. A number of 0 or less
	 * means no limit, and number 5 becomes the SQL limit "5". If the database is not open this
	 * returns null, while an empty table gives an empty list.
	 */
	public ArrayList<Bookmark> getRecent(int number) {
		if (dbHelper == null) {
			return null;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}

		// The order of this column array fixes the cursor indexes read below: 0 title, 1 url, 2
		// icon, 3 time.
		Cursor cursor = db.query(BookmarkDbHelper.BOOKMARK_TABLE, new String[] { "title", "url", "icon", "time" }, null, null,
				null, null, BookmarkDbHelper.IN_DATE_ORDER, number > 0 ? (number + "") : null);
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		while (cursor != null && cursor.moveToNext()) {
			String title = cursor.getString(0);
			String url = cursor.getString(1);
			String icon = cursor.getString(2);
			long time = cursor.getLong(3);

			Bookmark item = new Bookmark();
			item.setIcon(icon);
			item.setUrl(url);
			item.setTitle(title);
			item.setTime(time);

			list.add(item);
		}

        if (cursor != null) {
            cursor.close();
        }

		db.close();
		return list;
	}

	/**
	 * A stored row counts only if both url and title match, so the same url saved under another
	 * title is reported as absent.
	 */
	public boolean contains(Bookmark item) {
		if (item == null || dbHelper == null) {
			return false;
		}
		String url = item.getUrl();
		ArrayList<String> keys = new ArrayList<String>();
		// A null url or title is matched as an empty string, which is how add and update store nulls.
		keys.add(url == null ? "" : url);

		String title = item.getTitle();
		keys.add(title == null ? "" : title);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(BookmarkDbHelper.BOOKMARK_TABLE, null, BookmarkDbHelper.URL_TITLE_EQUALS, keys.toArray(new String[] {}),
				null, null, null);
		boolean contains = cursor != null && cursor.moveToNext();
		cursor.close();
		return contains;
	}

	/**
	 * Inserts a new row on every call with no duplicate check, so calling contains first is the
	 * way to avoid repeated rows. The icon is stored as given, null included.
	 */
	public void add(Bookmark bookmark) {
		if (bookmark == null || dbHelper == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(BookmarkDbHelper.BOOKMARK_TIME, bookmark.time);
		// Null title and url are stored as empty strings, as update does, so contains matches them.
		values.put(BookmarkDbHelper.URL, bookmark.url == null ? "" : bookmark.url);
		values.put(BookmarkDbHelper.TITLE, bookmark.title == null ? "" : bookmark.title);
		values.put(BookmarkDbHelper.ICON, bookmark.icon);

		db.insert(BookmarkDbHelper.BOOKMARK_TABLE, null, values);
	}

	/**
	 * Returns false and writes nothing when no row has the given time string. Otherwise it
	 * overwrites icon, title and url and returns true. Title and url are written as empty strings
	 * when null. The time column itself is never changed here.
	 */
	public boolean update(String time, Bookmark bookmark) {
	    if (time == null || dbHelper == null)
	        return false;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(BookmarkDbHelper.BOOKMARK_TABLE, new String[]{BookmarkDbHelper.TITLE, BookmarkDbHelper.URL,
        BookmarkDbHelper.ICON}, BookmarkDbHelper.BOOKMARK_TIME_EQUALS, new String[]{time},
                null, null, null);
        if (cursor == null || !cursor.moveToNext()) {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(BookmarkDbHelper.ICON, bookmark.icon);
        values.put(BookmarkDbHelper.TITLE, bookmark.title == null ? "" : bookmark.title);
        values.put(BookmarkDbHelper.URL, bookmark.url == null ? "" : bookmark.url);
        db.update(BookmarkDbHelper.BOOKMARK_TABLE, values, BookmarkDbHelper.BOOKMARK_TIME_EQUALS, new String[]{bookmark.time+""});
        cursor.close();
        db.close();
	    return true;
    }

	/**
	 * Deletes every row whose time equals the argument. It returns true once the delete has been
	 * issued, even when no row matched.
	 */
	public boolean remove(String time) {
		if (time == null || dbHelper == null) {
			return false;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}

		db.delete(BookmarkDbHelper.BOOKMARK_TABLE, BookmarkDbHelper.BOOKMARK_TIME_EQUALS, new String[] { time });
		db.close();

		return true;
	}

	/**
	 * Holds one row. The long time also identifies the row for update and remove, which take it as
	 * a string.
	 */
	public static  class Bookmark {
		private String title;
		private String url;
		private String icon;
		private long time;

		public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	/**
	 * Owns the version 1 schema in bookmarks.db. onCreate runs only when the database file does
	 * not yet exist, and onUpgrade is empty, so raising the version leaves the existing table as
	 * it is.
	 */
	private static class BookmarkDbHelper extends SQLiteOpenHelper {
		private static final String BOOKMARK_TABLE = "bookmark_table";
		private static final String _ID = "_id";
		private static final String TITLE = "title";
		private static final String URL = "url";
		private static final String ICON = "icon";
		private static final String BOOKMARK_TIME = "time";

		private static final String IN_DATE_ORDER = BOOKMARK_TIME + " desc";

		private static final String BOOKMARK_TIME_EQUALS = BOOKMARK_TIME + "=?";
        /**
         * Two placeholders: contains supplies url first and title second, matching this order.
         */
        private static final String URL_TITLE_EQUALS = URL + "=?" + " and " + TITLE +"=?";

		public BookmarkDbHelper(Context context) {
			super(context, "bookmarks.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists " + BOOKMARK_TABLE + "("
					+ _ID + " integer primary key autoincrement," + TITLE + " varchar(255),"
					+ URL + " varchar(255)," + ICON + " varchar(255),"
					+ BOOKMARK_TIME + " integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
