/*
 * Keeps a process-wide map from file path to a soft reference on a decoded Bitmap, so thumbnails
 * are reused until the garbage collector or a recycle drops them. Missing, cleared or recycled
 * entries are reloaded through BitmapUtil and stored again; clear recycles everything and discards
 * the map.
 */
package com.um.player.hd.data;

import android.graphics.Bitmap;

import com.um.player.hd.util.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class BitmapCache {

	private static HashMap<String, SoftReference<Bitmap>> map;

	public static void addBitmap(String filePath, Bitmap btmp) {
		if (null == map) {
			map = new HashMap<String, SoftReference<Bitmap>>();
		}

		SoftReference<Bitmap> sb = new SoftReference<Bitmap>(btmp);
		map.put(filePath, sb);
	}

	public static Bitmap getBitmap(String filePath) {
		Bitmap btmp = null;
		// Until addBitmap has created the map, nothing is loaded, even for a readable file.
		if (null == map) {
			return null;
		}

		SoftReference<Bitmap> smp = map.get(filePath);
		if (smp == null) {

			btmp = BitmapUtil.getBitmap(filePath);
			addBitmap(filePath, btmp);

		} else if ((btmp = smp.get()) == null || btmp.isRecycled()) {

			// cleared or recycled: load it again
			btmp = BitmapUtil.getBitmap(filePath);
			addBitmap(filePath, btmp);
		}

		return btmp;
	}

	public static void clearVideos(ArrayList<IVideo> videos) {
		if (null == map || videos == null) {
			return;
		}

		for (IVideo video : videos) {

			SoftReference<Bitmap> smp = map.get(video.getThumbnailPath());

			if (smp != null) {

				Bitmap b = smp.get();

				if (b != null) {

					if (!b.isRecycled()) {
						// The entry stays in the map, so the next getBitmap for this path sees
						// isRecycled and reloads.
						b.recycle();
					}
				}
			}
		}

	}

	public static void clear() {

		if (null != map) {

			Set<String> keys = map.keySet();
			SoftReference<Bitmap> smp;
			Bitmap btmp;

			for (String key : keys) {
				smp = map.get(key);
				if (smp != null) {

					btmp = smp.get();

					if (btmp != null) {
						btmp.recycle();
					}

				}
			}
			map.clear();
			map = null;

		}
	}
}
