/*
 * Static helpers that read and write rows of the video table through a ContentResolver, matching
 * rows by the video's path. Each write helper builds ContentValues from the IVideo getters and
 * reports success as at least one affected row or a non-null row URI. fillVideo goes the other way
 * and copies the stored fields back onto the IVideo. No state is kept between calls.
 */
package com.um.player.hd.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.um.player.hd.data.IVideo;

public class DbAssist {

    /**
     * Deletes every row whose path is not the literal "-1". Returns false when nothing was
     * removed, which includes an empty table.
     */
    public static boolean clearAll(ContentResolver resolver) {
        int num = resolver.delete(DbConstants.UMVideoTable.CONTENT_URI, "path<>?", new String[] { "-1" });
        return num > 0;
    }

    /**
     * Writes the subtitle, thumbnail, duration and last-play fields onto the rows whose path
     * equals the video's; the path column itself is left alone. A false result means no row had
     * this path.
     */
    public static boolean update(ContentResolver resolver, IVideo video) {
        ContentValues values = new ContentValues();
        values.put(DbConstants.UMVideoTable.VIDEO_SUBTITLEPATH, video.getSubTitlePath());
        values.put(DbConstants.UMVideoTable.VIDEO_THUMBNAILPATH, video.getThumbnailPath());
        values.put(DbConstants.UMVideoTable.VIDEO_DURATION, video.getDuration());
        values.put(DbConstants.UMVideoTable.VIDEO_LASTPLAYDTIME, video.getLastPlayTime());
        values.put(DbConstants.UMVideoTable.VIDEO_LASTPLAYDRUATION, video.getLastPlayDuration());
        int num = resolver.update(DbConstants.UMVideoTable.CONTENT_URI, values, "path=?", new String[] { video
                .getPath() });
        return num > 0;
    }

    /**
     * Unlike update, this also stores the path column. Success means the resolver returned a URI
     * for the new row.
     */
    public static boolean insert(ContentResolver resolver, IVideo video) {

        ContentValues values = new ContentValues();
        values.put(DbConstants.UMVideoTable.VIDEO_PATH, video.getPath());
        values.put(DbConstants.UMVideoTable.VIDEO_SUBTITLEPATH, video.getSubTitlePath());
        values.put(DbConstants.UMVideoTable.VIDEO_THUMBNAILPATH, video.getThumbnailPath());
        values.put(DbConstants.UMVideoTable.VIDEO_DURATION, video.getDuration());
        values.put(DbConstants.UMVideoTable.VIDEO_LASTPLAYDTIME, video.getLastPlayTime());
        values.put(DbConstants.UMVideoTable.VIDEO_LASTPLAYDRUATION, video.getLastPlayDuration());
        Uri uri = resolver.insert(DbConstants.UMVideoTable.CONTENT_URI, values);
        return uri != null;
    }

    /**
     * Removes the rows whose path equals the video's; true if at least one went.
     */
    public static boolean delete(ContentResolver resolver, IVideo video) {
        int num = resolver.delete(DbConstants.UMVideoTable.CONTENT_URI, "path=?", new String[] { video
                .getPath() });
        return num > 0;
    }

    /**
     * Asks for every column of the rows matching the video's path. Returns false without touching
     * the video when there is no match.
     */
    public static boolean fillVideo(ContentResolver resolver, IVideo video) {
        Cursor cursor = resolver.query(DbConstants.UMVideoTable.CONTENT_URI,
                null,
                "path=?",
                new String[] {
                    video.getPath()
                }, null);

        if (cursor.getCount() == 0) {
            // The cursor is closed on both exits, so neither return leaks it.
            cursor.close();
            return false;
        }

        // Only the first matching row is copied. Each getColumnIndex lookup relies on the
        // DbConstants column names.
        cursor.moveToFirst();
        video.setSubTitlePath(cursor.getString(cursor.getColumnIndex(DbConstants.UMVideoTable.VIDEO_SUBTITLEPATH)));
        video.setDuration(cursor.getInt(cursor.getColumnIndex(DbConstants.UMVideoTable.VIDEO_DURATION)));
        video.setLastPlayTime(cursor.getString(cursor.getColumnIndex(DbConstants.UMVideoTable.VIDEO_LASTPLAYDTIME)));
        video.setLastPlayDuration(cursor
                .getInt(cursor.getColumnIndex(DbConstants.UMVideoTable.VIDEO_LASTPLAYDRUATION)));

        cursor.close();

        return true;
    }
}
