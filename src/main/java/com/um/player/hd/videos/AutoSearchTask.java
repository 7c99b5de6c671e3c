/*
 * Walks one or more directory trees on a background thread, registering every file whose name
 * VideoType accepts with UMVideoManager and inserting it through DbAssist. A second pass then goes
 * over UMVideoManager's directories to read each video's duration and snapshot and write them
 * back. Progress reaches the ISearchListener through publishProgress: an empty string for each
 * video found or filled, and "SearchFileDone" between the two passes. setSearchListener must be
 * called before execute, because the UI-thread callbacks use the listener without a null check.
 * terminate() and cancel() both stop either pass at the next file or video.
 */
package com.um.player.hd.videos;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.um.player.codecs.UMCodecsInfo;
import com.um.player.hd.data.IVideo;
import com.um.player.hd.data.UMVideo;
import com.um.player.hd.data.UMVideoManager;
import com.um.player.hd.data.VideoType;
import com.um.player.hd.db.DbAssist;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 该类用于遍历指定的路径，并该过程中添加缓存及构建视频播放列表.
 */
public class AutoSearchTask extends AsyncTask<String, String, Boolean> {
	/**
	 * Written by terminate() on the calling thread and read by the worker between files; volatile
	 * makes that write visible to the worker without locking.
	 */
	private volatile boolean isTerminated;
	private ISearchListener listener;	
	private ContentResolver cr;
	
    /**
     * 构造函数.
     * @param context
     *  Context实例.
     */
	public AutoSearchTask(Context context) {
		this.cr = context.getContentResolver();
		// This static codec flag is raised here and lowered only in doInBackground's finally
		// block, so it stays raised from construction until the background work ends, whether it
		// succeeds or fails.
		UMCodecsInfo.ONLY_FOR_SNAP = true;
	}

    /**
     * 在后台执行文件的遍历操作.
     * @param paths 由遍历的路径组成的String数组，可以多个.
     * @return Boolean
     *  true-遍历成功并完成，false-其他失败.
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
	@Override
	protected Boolean doInBackground(String... paths) {
		// Becomes true once the first "/mnt/sdcard" path is searched, so later copies of that
		// path, including "sdcard" aliases rewritten below, are skipped.
		boolean isSdcard = false;
		try {
			DbAssist.clearAll(cr);
			if (paths != null && paths.length > 0) {
				for (String path : paths) {
					// Slashes are stripped before comparing, so "sdcard", "/sdcard" and "/sdcard/"
					// all match and become "/mnt/sdcard" when that exists; the duplicate check
					// below then sees "mntsdcard".
					if (path.replaceAll("/", "").equalsIgnoreCase("sdcard")) {
						String mntPath = "/mnt/sdcard";
						if (new File(mntPath).exists()) {
							path = mntPath;
						}
					}
					
					File dir = new File(path);
					// A missing path is skipped and does not make the task fail.
					if (!dir.exists()) continue;
					// 同一个SD卡目录只遍历一次
					if (path.replaceAll("/", "").equalsIgnoreCase("mntsdcard")) {
						if (isSdcard) {
							continue;
						}
						else {
							isSdcard = true;
						}
					}
					this.searchDir(dir);
				}
			} else {				
				// With no paths the whole of /mnt is searched, with the bundled video folder as
				// the fallback when /mnt is absent; if neither exists, listFiles returns null and
				// nothing is found.
				File dir = new File("/mnt");
				if (!dir.exists()) {
					dir = new File("/mnt/sdcard/mtv视频"); // 构建本软件释放出默认视频.
				}				
				this.searchDir(dir);
			}
			
			// A terminated run skips the second pass and the done marker but still returns true,
			// so onPostExecute reports onCompleted unless the task was cancelled.
			if (!isTerminated) {
				this.publishProgress("SearchFileDone");
				this.fillVideos();
			}		
		} catch (Exception e) {
			// Any exception, including one from DbAssist, ends the whole run with false, which
			// onPostExecute turns into onError.
			e.printStackTrace();
			return false;
		} finally {
			UMCodecsInfo.ONLY_FOR_SNAP = false;
		}
		
		return true;
	}
	
    /**
     * 获取各视频的时长及缩略图.
     */
	private void fillVideos() {
		Collection<String> dirIds = UMVideoManager.getDefault().getAllUMVideoDir(null);
		if (dirIds == null) return;
		
		for (String dirId : dirIds) {
			// Stop requests are checked before each directory and each video, so one takes effect
			// within a single fillVideo call.
			if (this.isTerminated || this.isCancelled()) return;
			ArrayList<IVideo> videos = UMVideoManager.getDefault().getDirUMVideosList(dirId);
			if (videos == null) continue;
			for (IVideo video : videos) {
				if (this.isTerminated || this.isCancelled()) return;
				fillVideo(video);
				this.publishProgress("");
			}			
		}
	}
	
    /**
     * 在后台执行结束时，调用该方法.
     * @param isSucceed 保留参数，表示doInBackground的执行结果.
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
	@Override
	protected void onPostExecute(Boolean isSucceed) {
		// After cancel() neither onCompleted nor onError is delivered.
		if (!this.isCancelled()) {
			if (isSucceed) {
				listener.onCompleted();
			} else {
				listener.onError();
			}		
			super.onPostExecute(isSucceed);
		}
	}

    /**
     * 在后台进程中，调用该方法通知前台.
     * @param path 进度标记，当值为"SearchFileDone"时，表示已完成遍历；当值为空串时，表示已找到新的视频或已更新视频信息.
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
	@Override
	protected void onProgressUpdate(String... path) {
		if (!this.isCancelled()) {
			// Only index 0 is read, since every publishProgress call in this task passes a single
			// string.
			listener.onFound(path[0]);
			super.onProgressUpdate(path);
		}
	}

    /**
     * 设置搜索监听器.
     * @param listener
     *  ISearchListener实例.
     */
	public void setSearchListener(ISearchListener listener) {
		this.listener = listener;
	}
	
    /**
     * 遍历指定的路径，并该过程中添加缓存及构建视频播放列表，供<code>doInBackground()</code>方法调用.
     * @param parentDir 该路径为搜索入口的路径.
     */
	private void searchDir(File parentDir) {
		if (this.isTerminated || this.isCancelled()) return;
		
		// listFiles returns null for unreadable paths and non-directories, which leaves this call
		// with nothing to do.
		File[] files = parentDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (this.isTerminated || this.isCancelled()) return;
				
				if (file.isDirectory()) {
					// Recursion is depth first, so each directory level adds one stack frame.
					searchDir(file);
				} else if (VideoType.canAccept(file.getName())) {
					UMVideo umVideo = new UMVideo(file);
					UMVideoManager.getDefault().addUMVideo(umVideo);
					// Each video goes into the in-memory manager and the database before the
					// listener hears about it.
					DbAssist.insert(cr, umVideo);
					publishProgress("");
				}
			}
		}
		
		if (files != null) {
			int len = files.length; 
			for (int i = 0; i < len; i++) {
				files[i] = null;
			}
			files = null;
		}
	}

    /**
     * 终止文件搜索.
     */
	public void terminate() {
		this.isTerminated = true;
	}
	
    /**
     * 从指定的视频文件获取信息及视频内容缩略图.
     * @param umVideo
     *  IVideo接口实例.
     */
	private void fillVideo(IVideo umVideo) {
		// Opens the file in the codec; the duration, snapshot and release calls below all act on
		// this data source, so release must come before the next video is opened.
		UMCodecsInfo.setDataSouece(umVideo.getPath());
		
		//设定视频时间
		int duration = UMCodecsInfo.getDuration()/1000;		
		// The codec duration is divided by 1000 with integer division, so for example 125400
		// becomes 125.
		umVideo.setDuration(duration);
				
		if (!umVideo.hasThumbnail()) {
			//设置视频截图
			Bitmap bp = UMCodecsInfo.snapshot();
			if (bp != null) {
				// Runs only for videos without a thumbnail; extractThumbnail scales and
				// centre-crops the snapshot to exactly 220 by 168 pixels.
				bp = ThumbnailUtils.extractThumbnail(bp, 220, 168);
				umVideo.setThumbnail(bp);
			}
		}
		
		UMCodecsInfo.release();  //释放资源
		// 时长与缩略图写回数据库
		DbAssist.update(cr, umVideo);
	}
}
