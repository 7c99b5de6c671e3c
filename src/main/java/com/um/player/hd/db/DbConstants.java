/*
 * Names the database file, the provider authority, and, for each of two tables, its content URI,
 * MIME types, table name and column names. DbAssist builds its queries from these. Both content
 * URIs start with the same authority string as AUTHORIY.
 */
package com.um.player.hd.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DbConstants {
    public final static String DATABASE_NAME = "umplayer.db";
    public final static int DATABASE_VERSION = 1;
    public final static String AUTHORIY = "com.um.player.hd.db.umplayercontentprovider";

    /**
     * Video table. BaseColumns supplies _id, which DEFAULT_SORT_ORDER uses to list the highest _id
     * first.
     */
    public final static class UMVideoTable implements BaseColumns {
        /**
         * Resolver calls in DbAssist address the video table through this URI.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.um.player.hd.db.umplayercontentprovider/umvideo_table");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/umvideo_table";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/umvideo_table_item";
        public static final String DEFAULT_SORT_ORDER = "_id desc";
        public static final String TABLE_NAME = "umvideo";
        public final static String VIDEO_NAME = "name";
        /**
         * The string value is the column name that DbAssist reads and writes, so it has to match
         * the column as it exists in the table.
         */
        public final static String VIDEO_SUBTITLEPATH = "subTilePath";
        public static final String VIDEO_PATH = "path";
        public static final String VIDEO_THUMBNAILPATH = "thumbnailPath";
        public static final String VIDEO_DURATION = "duration";
        public static final String VIDEO_LASTPLAYDTIME = "lastPlayTime";
        public static final String VIDEO_LASTPLAYDRUATION = "lastPlayDuration";
        public static final String VIDEO_DIRNAME = "dirName";
    }

    /**
     * Statistics table with a date column and a launch-number column, addressed through its own
     * URI under the same authority.
     */
    public final static class UMStatTable implements BaseColumns {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.um.player.hd.db.umplayercontentprovider/umstat_table");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/umstat_table";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/umstat_table_item";
        public static final String TABLE_NAME = "umstat";
        public static final String STAT_DATE = "date";
        public static final String STAT_LAUNCH = "launchNumber";
    }

}
