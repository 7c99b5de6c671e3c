/*
 * Stand-in for the maker's native media-info reader (com.um.player.codecs.UMCodecsInfo), which is
 * not available. It hands the work to jcodec: the duration comes from the MP4 demuxer and the
 * snapshot is the first video frame decoded and turned into an ARGB Bitmap. A file jcodec cannot
 * read gives a duration of 0 and no snapshot.
 */
package com.um.player.codecs;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

import java.io.File;

public class UMCodecsInfo {

	/** Raised while the library is only read for durations and snapshots, not for playback. */
	public static boolean ONLY_FOR_SNAP;

	private static String path;

	public static void setDataSouece(String dataSource) {
		path = dataSource;
	}

	/**
	 * In milliseconds; 0 when the file cannot be read.
	 */
	public static int getDuration() {
		SeekableByteChannel ch = null;
		try {
			ch = NIOUtils.readableChannel(new File(path));
			return (int) (MP4Demuxer.createMP4Demuxer(ch).getVideoTrack().getMeta().getTotalDuration() * 1000);
		} catch (Throwable e) {
			return 0;
		} finally {
			NIOUtils.closeQuietly(ch);
		}
	}

	/**
	 * The first frame, or null when the file cannot be decoded.
	 */
	public static Bitmap snapshot() {
		SeekableByteChannel ch = null;
		try {
			ch = NIOUtils.readableChannel(new File(path));
			Picture frame = FrameGrab.createFrameGrab(ch).getNativeFrame();
			Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
			ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
			int w = frame.getCroppedWidth(), h = frame.getCroppedHeight();
			byte[] data = rgb.getPlaneData(0);
			int[] argb = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int i = (y * rgb.getWidth() + x) * 3;
					argb[y * w + x] = 0xff000000 | (data[i] + 128) << 16 | (data[i + 1] + 128) << 8
							| (data[i + 2] + 128);
				}
			}
			return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			return null;
		} finally {
			NIOUtils.closeQuietly(ch);
		}
	}

	public static void release() {
		path = null;
	}
}
