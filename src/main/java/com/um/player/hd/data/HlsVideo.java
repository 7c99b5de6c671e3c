/*
 * Stands as an IVideo that holds no data: each getter returns null, 0 or false and each setter
 * ignores its argument.
 */
package com.um.player.hd.data;

import android.graphics.Bitmap;

public class HlsVideo implements IVideo {

    /**
     * Size, duration and last-play position all report 0, the same values UMVideo holds before its
     * setters run.
     */
    @Override
    public long getSize() {
        return 0;
    }

    /**
     * Unlike UMVideo, which gives an empty string when no play time is stored, this returns null,
     * so callers formatting it must accept null.
     */
    @Override
    public String getFormattedLastPlayTime() {
        return null;
    }

    @Override
    public String getLastPlayTime() {
        return null;
    }

    @Override
    public void setLastPlayTime(String lastPlayTime) {
    }

    /**
     * UMVideo formats a zero size as "0 MB"; here the formatted size is null instead.
     */
    @Override
    public String getFormattedSize() {
        return null;
    }

    @Override
    public void setSize(long size) {
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }

    /**
     * Always false, and setThumbnail keeps nothing, so no thumbnail file or BitmapCache entry is
     * made for this type.
     */
    @Override
    public boolean hasThumbnail() {
        return false;
    }

    @Override
    public void setThumbnail(Bitmap bm) {
    }

    /**
     * Path, name and directory stay null whatever is set, so this type carries no file location
     * for code that groups or looks up videos by path.
     */
    @Override
    public String getPath() {
        return null;
    }

    @Override
    public void setPath(String path) {
    }

    @Override
    public String getFormattedDuration() {
        return null;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void setDuration(long duration) {
    }

    @Override
    public String getFormattedLastPlayDuration() {
        return null;
    }

    @Override
    public int getLastPlayDuration() {
        return 0;
    }

    @Override
    public void setLastPlayDuration(int lastPlayDuration) {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getDirName() {
        return null;
    }

    @Override
    public String getSubTitlePath() {
        return null;
    }

    @Override
    public void setSubTitlePath(String path) {
    }

    @Override
    public String getThumbnailPath() {
        return null;
    }

    @Override
    public void setThumbnailPath(String path) {
    }

    @Override
    public void setName(String name) {
    }

}
