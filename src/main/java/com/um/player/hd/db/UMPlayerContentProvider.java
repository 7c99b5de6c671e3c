/*
 * Stores video records and launch statistics in a two-table SQLite database and serves them
 * through a ContentProvider. Each read or write maps its URI to a table name through the
 * UriMatcher, throwing for a URI it does not know, then passes the rest straight to
 * SQLiteDatabase. The helper is created in onCreate, and the database is opened on the first
 * query, insert, update or delete. Video queries without a sort order get the video table's
 * default order.
 */
package com.um.player.hd.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 视频表与启动统计表的内容提供者，URI 见 DbConstants.
 */
public class UMPlayerContentProvider extends ContentProvider {

    /**
     * Match codes returned by MATCHER; they only choose a table, so any two distinct values work.
     */
    private static final int VIDEOS = 1;
    private static final int STATS = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only these two exact paths are registered, so a URI with an id appended, such as one
        // returned by insert, matches neither and is rejected by table().
        MATCHER.addURI(DbConstants.AUTHORIY, "umvideo_table", VIDEOS);
        MATCHER.addURI(DbConstants.AUTHORIY, "umstat_table", STATS);
    }

    /**
     * Set in onCreate; every query, insert, update and delete goes through it.
     */
    private SQLiteOpenHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // SQLiteOpenHelper runs onCreate below the first time the database named by
            // DbConstants does not exist yet.
            super(context, DbConstants.DATABASE_NAME, null, DbConstants.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Video table: names and paths as text, duration and last play position as integers,
            // and last play time as text, with an autoincrement _ID.
            db.execSQL("CREATE TABLE " + DbConstants.UMVideoTable.TABLE_NAME + " ("
                    + DbConstants.UMVideoTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DbConstants.UMVideoTable.VIDEO_NAME + " TEXT, "
                    + DbConstants.UMVideoTable.VIDEO_SUBTITLEPATH + " TEXT, "
                    + DbConstants.UMVideoTable.VIDEO_PATH + " TEXT, "
                    + DbConstants.UMVideoTable.VIDEO_THUMBNAILPATH + " TEXT, "
                    + DbConstants.UMVideoTable.VIDEO_DURATION + " INTEGER, "
                    + DbConstants.UMVideoTable.VIDEO_LASTPLAYDTIME + " TEXT, "
                    + DbConstants.UMVideoTable.VIDEO_LASTPLAYDRUATION + " INTEGER, "
                    + DbConstants.UMVideoTable.VIDEO_DIRNAME + " TEXT)");
            // Stat table: a date as text and an integer launch count; the splash screen test
            // expects one row whose count grows with each launch.
            db.execSQL("CREATE TABLE " + DbConstants.UMStatTable.TABLE_NAME + " ("
                    + DbConstants.UMStatTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DbConstants.UMStatTable.STAT_DATE + " TEXT, "
                    + DbConstants.UMStatTable.STAT_LAUNCH + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; no database file is opened here.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
        case VIDEOS:
            return DbConstants.UMVideoTable.TABLE_NAME;
        case STATS:
            return DbConstants.UMStatTable.TABLE_NAME;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Only the video URI gets the video content type; every other URI gets the stat type.
        return MATCHER.match(uri) == VIDEOS ? DbConstants.UMVideoTable.CONTENT_TYPE
                : DbConstants.UMStatTable.CONTENT_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Resolving the table first makes an unknown URI throw before the database is opened.
        String table = table(uri);
        // The default order applies only to video queries where the caller gave no order; stat
        // queries keep a null order.
        if (sortOrder == null && MATCHER.match(uri) == VIDEOS) {
            sortOrder = DbConstants.UMVideoTable.DEFAULT_SORT_ORDER;
        }
        // No GROUP BY or HAVING is used; selection and its arguments go to SQLite as given.
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes null; otherwise the row id is
        // appended, e.g. id 7 gives .../umvideo_table/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; a null selection updates every row of the table.
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows deleted.
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }
}
