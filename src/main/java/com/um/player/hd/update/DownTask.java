/*
 * Downloads one URL through the system DownloadManager into the app's external files directory and
 * reports the result to a listener. start enqueues the request, keeps its id in enqueue, then
 * registers a receiver for completion broadcasts. The receiver ignores other ids, calls the
 * listener only when the status is successful, and unregisters itself either way. cancle removes
 * the download by that id.
 */
package com.um.player.hd.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

public class DownTask {

	public interface IDownListener {
		public void onDownCompleted(String path);
	}

	private Context context;
	private DownloadManager dm;
	private BroadcastReceiver receiver;
	/**
	 * Id from enqueue; each instance follows one download, since a second start overwrites it.
	 */
	private long enqueue;

	public DownTask(Context context) {
		this.context = context;
	}

	public void start(String url, IDownListener listener, String fileName,
			String title) {
		// A null url enqueues nothing and registers no receiver, so the listener is never called.
		if (url == null) {
			return;
		}
		try {
			dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri updateUri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(updateUri);
			request.setTitle(title);
			request.setDestinationInExternalFilesDir(context, "/UMPlayer/",
					fileName);
			enqueue = dm.enqueue(request);
			// The receiver is registered after enqueue so that enqueue already holds the id it
			// filters on.
			addDownReceiver(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addDownReceiver(final IDownListener downListener) {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// 只处理本任务的下载完成通知
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)
						&& intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == enqueue) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(enqueue);
					Cursor c = dm.query(query);
					if (c.moveToFirst()) {
						int columnIndex = c
								.getColumnIndex(DownloadManager.COLUMN_STATUS);
						if (DownloadManager.STATUS_SUCCESSFUL == c
								.getInt(columnIndex)) {
							downListener.onDownCompleted(dm
									.getUriForDownloadedFile(enqueue)
									.toString());
						}
					}
					c.close();
					// 下载被取消或删除时查不到记录，也要注销
					context.unregisterReceiver(receiver);
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void cancle() {
		if (dm != null) {
			dm.remove(enqueue);
		}
	}

}
