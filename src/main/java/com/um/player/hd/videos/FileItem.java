/*
 * Describes one video folder for a selectable list. Its name, date and video count are recomputed
 * from the file system and UMVideoManager on every call. checked is plain selection state.
 */
package com.um.player.hd.videos;

import com.um.player.hd.data.UMVideoManager;
import com.um.player.hd.util.TimeUtil;

import java.io.File;

/**
 * 目录面板中的一个视频文件夹：名称、视频数、修改日期及勾选状态.
 */
public class FileItem {
	private String path;
	private boolean checked;

	public FileItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * 路径的最后一段，如 /mnt/sdcard/movies 为 movies.
	 */
	public String getName() {
		return new File(path).getName();
	}

	/**
	 * 该目录下已收录的视频数.
	 */
	public int getSize() {
		return UMVideoManager.getDefault().getDirVideoSize(path);
	}

	public String getLastModifiedDate() {
		// File.lastModified is in milliseconds and is 0 when the folder no longer exists.
		return TimeUtil.s2ymdhms(new File(path).lastModified());
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
