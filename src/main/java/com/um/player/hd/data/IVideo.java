/*
 * Declares what the player needs from a video entry: location and naming, size and timing with
 * display-formatted variants, and subtitle and thumbnail paths. UMVideoManager groups instances by
 * getDirName and looks them up by getPath, and BitmapCache keys thumbnails by getThumbnailPath.
 */
package com.um.player.hd.data;

import android.graphics.Bitmap;

public interface IVideo {

	public abstract long getSize();

	public abstract String getFormattedLastPlayTime();

	/**
	 * A string holding a number; UMVideo parses it with Long.parseLong before formatting.
	 */
	public abstract String getLastPlayTime();

	public abstract void setLastPlayTime(String lastPlayTime);

	public abstract String getFormattedSize();

	public abstract void setSize(long size);

	public abstract Bitmap getThumbnail();

	public abstract boolean hasThumbnail();

	public abstract void setThumbnail(Bitmap bm);

	public abstract String getPath();

	public abstract void setPath(String path);

	public abstract String getFormattedDuration();

	public abstract long getDuration();

	public abstract void setDuration(long duration);

	public abstract String getFormattedLastPlayDuration();

	public abstract int getLastPlayDuration();

	public abstract void setLastPlayDuration(int lastPlayDuration);

	public abstract String getName();

	public abstract String getDirName();

	public abstract String getSubTitlePath();

	public abstract void setSubTitlePath(String path);

	public abstract String getThumbnailPath();

	public abstract void setThumbnailPath(String path);

	public abstract void setName(String name);

}
