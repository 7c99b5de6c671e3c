/*
 * Holds one local video's metadata and derives its name, parent directory and thumbnail location
 * from its path. Thumbnails live on disk and are read through BitmapCache, keyed by the thumbnail
 * path.
 */
package com.um.player.hd.data;

import android.graphics.Bitmap;

import com.um.player.hd.util.BitmapUtil;
import com.um.player.hd.util.IConstants;
import com.um.player.hd.util.TimeUtil;

import java.io.File;

public class UMVideo implements IVideo {

	private String path;
	private String name;
	private String subTitlePath;
	private String thumbnailPath;
	private long duration;
	private long size;
	private String lastPlayTime;
	private int lastPlayDuration;
	private String dirName;

	public UMVideo() {
	}

	/**
	 * A path starting with /sdcard/ in any case becomes its /mnt form when that file exists, e.g.
	 * /sdcard/a.mp4 gives /mnt/sdcard/a.mp4, so both spellings share one path and thumbnail.
	 */
	public UMVideo(File file) {

		String absPath = file.getAbsolutePath();
		if (absPath.toLowerCase().startsWith("/sdcard/")) {

			String mntAbsPath = "/mnt" + absPath;
			if (new File(mntAbsPath).exists()) {
				absPath = mntAbsPath;
			}

		}
		setPath(absPath);
		size = file.length();

	}

	public long getSize() {
		return size;
	}

	public String getFormattedLastPlayTime() {
		// A stored value must be a decimal long; anything else makes parseLong throw
		// NumberFormatException.
		return lastPlayTime == null ? "" : TimeUtil.s2ymdhms(Long
				.parseLong(lastPlayTime));
	}

	public String getLastPlayTime() {
		return lastPlayTime;
	}

	public void setLastPlayTime(String lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}

	public String getFormattedSize() {

		// Bytes divided by 1024 twice with two decimals: 5242880 bytes gives 5.00 MB.
		return size == 0 ? "0 MB" : String.format("%.2f MB", size / 1024f
				/ 1024f);
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Bitmap getThumbnail() {

		return BitmapCache.getBitmap(thumbnailPath);
	}

	public boolean hasThumbnail() {

		// True only when the thumbnail file exists and is non-empty; a zero-length file counts as
		// absent.
		if (thumbnailPath != null) {
			File file = new File(thumbnailPath);
			if (file.exists() && file.length() > 0) {
				return true;
			}

		}

		return false;
	}

	public void setThumbnail(Bitmap bm) {

		thumbnailPath = BitmapUtil.saveVideoThumbnail(this, bm);

		// A null path leaves the bitmap neither cached nor recycled. Otherwise the cached entry is
		// this same recycled bitmap, so the next getThumbnail reloads it from the saved file.
		if (thumbnailPath != null) {
			BitmapCache.addBitmap(thumbnailPath, bm);
			bm.recycle();
		}
	}

	public String getPath() {
		return path;
	}

	/**
	 * Example: /mnt/sdcard/movies/a.b.mp4 gives dirName /mnt/sdcard/movies, name a.b, and
	 * thumbnail DIR_ROOT + "mnt/sdcard/movies/a.b.mp4/thumbnail.jpg", one per video file.
	 * Directories get only a name.
	 */
	public void setPath(String path) {
		this.path = path;
		File file = new File(path);
		dirName = file.getParent();

		if (file.isDirectory()) {
			name = file.getName();
		} else {

			int index = file.getName().lastIndexOf(".");
			if (index != -1) {
				name = file.getName().substring(0, index);
			} else {
				name = file.getName();
			}
			setThumbnailPath(new File(IConstants.DIR_ROOT, path).getPath() + "/" + "thumbnail.jpg");
			// A null soft reference makes the first getBitmap for this path load from disk, and it
			// also creates the cache map, which getBitmap needs before loading anything.
			BitmapCache.addBitmap(this.thumbnailPath, null);
		}
	}

	public String getFormattedDuration() {
		return TimeUtil.s2hms(duration);
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getFormattedLastPlayDuration() {
		return TimeUtil.s2hms(lastPlayDuration);
	}

	public int getLastPlayDuration() {
		return lastPlayDuration;
	}

	public void setLastPlayDuration(int lastPlayDuration) {
		this.lastPlayDuration = lastPlayDuration;
	}

	public String getName() {
		return name;
	}

	public String getDirName() {
		return dirName;
	}

	public String getSubTitlePath() {
		return subTitlePath;
	}

	public void setSubTitlePath(String path) {
		subTitlePath = path;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String path) {

		thumbnailPath = path;

	}

	public void setName(String name) {
		this.name = name;
	}

}
