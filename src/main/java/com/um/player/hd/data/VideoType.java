/*
 * Decides by case-insensitive file-name suffix whether the player accepts a path; null or blank
 * paths are rejected.
 */
package com.um.player.hd.data;

public final class VideoType {

	// 播放器支持的视频格式
	private static String[] FORMAT_EXTS = { ".rm", ".rmvb", ".3gp", ".mp4",
			".flv", ".f4v", ".avi", ".mkv", ".wmv" };

	public static boolean canAccept(String path) {

		if (path == null || path.trim().length() == 0) {
			return false;
		}

		path = path.toLowerCase();
		for (String ext : FORMAT_EXTS) {

			if (path.endsWith(ext))
				return true;

		}

		return false;
	}

}
