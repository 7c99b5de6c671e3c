/*
 * Keeps one shared in-memory index of local videos, grouped into lists keyed by parent directory.
 * getAllUMVideoDir fills it once from the video content provider, building a UMVideo for each row
 * whose file still exists, and later calls return the cached directory keys until clealAllData
 * drops the map. Positions are indexes within a directory's list, in the order videos were added.
 */
package com.um.player.hd.data;

import android.content.ContentResolver;
import android.database.Cursor;

import com.um.player.hd.db.DbConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class UMVideoManager {

	private static UMVideoManager defaultInstance;

	// 把同目录下的视频归为一类
	private ConcurrentHashMap<String, ArrayList<IVideo>> dataMap;

	private UMVideoManager() {
	}

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls get the same one.
	 */
	public synchronized static UMVideoManager getDefault() {

		if (null == defaultInstance) {
			defaultInstance = new UMVideoManager();
		}
		return defaultInstance;
	}

	public Collection<String> getAllUMVideoDir(ContentResolver cr) {
		// Queries only while no index exists; once dataMap is set, even by addUMVideo alone, later
		// calls skip the provider and just return its keys.
		if (dataMap == null && cr != null) {

			String selection = null;
			String[] selectionArgs = null;

			Cursor cursor = cr.query(DbConstants.UMVideoTable.CONTENT_URI, null, selection,
					selectionArgs, null);

			if (cursor == null)
				return null;

			// An empty table returns null and leaves dataMap unset, so the next call queries
			// again.
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}

			cursor.moveToFirst();

			do {
				IVideo video;
				int index = cursor.getColumnIndex(DbConstants.UMVideoTable.VIDEO_PATH);
				String videoPath = cursor.getString(index);

				File videoFile = new File(videoPath);
				// Rows whose file no longer exists are skipped but left in the table.
				if (videoFile.exists()) {

					video = new UMVideo(videoFile);

					index = cursor
							.getColumnIndex(DbConstants.UMVideoTable.VIDEO_DURATION);
					video.setDuration(cursor.getInt(index));

					index = cursor
							.getColumnIndex(DbConstants.UMVideoTable.VIDEO_LASTPLAYDTIME);
					video.setLastPlayTime(cursor.getString(index));

					index = cursor
							.getColumnIndex(DbConstants.UMVideoTable.VIDEO_LASTPLAYDRUATION);
					video.setLastPlayDuration(cursor.getInt(index));

					index = cursor
							.getColumnIndex(DbConstants.UMVideoTable.VIDEO_SUBTITLEPATH);
					video.setSubTitlePath(cursor.getString(index));

					addUMVideo(video);
				}

			} while (cursor.moveToNext());

			cursor.close();
		}
		return dataMap == null ? null : dataMap.keySet();
	}

	public void addUMVideo(IVideo video) {

		if (null == dataMap) {
			dataMap = new ConcurrentHashMap<String, ArrayList<IVideo>>();
		}

		String dirPath = video.getDirName();

		if (dataMap.containsKey(dirPath)) {

			ArrayList<IVideo> umVideoList = dataMap.get(dirPath);
			umVideoList.add(video);

		} else {

			ArrayList<IVideo> videoList = new ArrayList<IVideo>();
			videoList.add(video);
			dataMap.put(dirPath, videoList);
		}
	}

	/**
	 * Returns true when there is no index, no video or no list for its directory; false only when
	 * the list exists without the video. Removing the last entry leaves an empty list under the
	 * key.
	 */
	public boolean removeUMVideo(IVideo video) {
		boolean b = true;
		if (dataMap != null && video != null) {

			String dirPath = video.getDirName();

			if (dataMap.containsKey(dirPath)) {

				ArrayList<IVideo> umVideoList = dataMap.get(dirPath);
				b = umVideoList.remove(video);

			}
		}

		return b;
	}

	/**
	 * Returns -1 when there is no index, no list for the directory, or the video is not in it.
	 */
	public int getUMVideoPosition(IVideo video) {

		int index = -1;
		if (null != dataMap) {
			String dirPath = video.getDirName();
			if (dataMap.containsKey(dirPath)) {
				ArrayList<IVideo> umVideoList = dataMap.get(dirPath);
				index = umVideoList.indexOf(video);
			}
		}

		return index;
	}

	public IVideo getUMVideo(String dirPath, int position) {
		IVideo video = null;

		if (null != dataMap && position >= 0) {
			ArrayList<IVideo> umVideoList = dataMap.get(dirPath);
			if (umVideoList != null && position < umVideoList.size()) {
				video = umVideoList.get(position);
			}
		}

		return video;
	}

	/**
	 * Linear scan over every directory list in map iteration order; returns the first video whose
	 * path equals the argument, or null.
	 */
	public IVideo getUMVideo(String path) {
		IVideo video = null;

		if (null != dataMap) {

			Collection<ArrayList<IVideo>> umVideoLists = dataMap.values();

			for (ArrayList<IVideo> umVideoList : umVideoLists) {

				for (IVideo v : umVideoList) {

					if (v.getPath().equals(path)) {
						return v;
					}

				}
			}
		}

		return video;
	}

	public IVideo[] getDirUMVideosArray(String dirPath) {

		IVideo[] videos = null;
		if (dataMap != null) {
			ArrayList<IVideo> list = dataMap.get(dirPath);
			if (list != null) {
				// The array is typed UMVideo[], so a list holding any other IVideo type makes
				// toArray throw ArrayStoreException.
				videos = list.toArray(new UMVideo[0]);
			}
		}

		return videos;
	}

	public ArrayList<IVideo> getDirUMVideosList(String dirPath) {

		return dataMap == null ? null : dataMap.get(dirPath);
	}

	public int getDirVideoSize(String dirPath) {

		ArrayList<IVideo> list = dataMap != null ? dataMap.get(dirPath) : null;
		return list != null ? list.size() : 0;
	}

	public void clealAllData() {

		if (null != dataMap) {
			dataMap.clear();
			dataMap = null;
		}
	}

	public boolean isHaveData() {

		return dataMap != null;
	}
}
