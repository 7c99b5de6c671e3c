/*
 * Checks a server for a newer splash background image and a newer splash dialog archive, then
 * downloads and installs them. doInBackground loads the stored versions from shared preferences,
 * defaulting to "0". query() sends them and fills the new versions and URLs from the JSON reply,
 * and a DownTask is started for each item whose version time is later. Each listener deletes older
 * downloads of its kind, installs the new file and then stores its version, so the stored version
 * changes only after the download completes.
 */
package com.um.player.hd.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.um.player.hd.util.IConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class SplashUpdater extends AsyncTask<Void, Void, Boolean> {

	private static final String URL = "http://list.example/apis/GetPic.aspx?";
	private Context context;
	private String oldBgVer;
	private String oldDialogVer;
	/**
	 * bgVer through dialogUrl are filled by query() and stay null when the reply lacks their key;
	 * a null version makes needUpdate return false.
	 */
	private String bgVer;
	private String bgUrl;
	private String dialogVer;
	private String dialogUrl;

	public SplashUpdater(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			SharedPreferences sp = context.getSharedPreferences(IConstants.PREFS_NAME,
					Context.MODE_PRIVATE);
			oldBgVer = sp.getString(IConstants.KEY_PREFS_SPLASH_BG_TIME, "0");
			oldDialogVer = sp.getString(IConstants.KEY_PREFS_SPLASH_DIALOG_TIME, "0");
			query();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure loading prefs or querying skips both downloads.
			return null;
		}

		if (needUpdate(oldBgVer, bgVer)) {
			DownTask task = new DownTask(context);
			// The version is part of the file name, so bgVer "V1" saves "bgV1.jpg" and the
			// listener can tell the new file from older ones.
			task.start(bgUrl, getBgDownListener(), "bg" + bgVer + ".jpg", "悠播HD正在为您更新台词背景...");
		}

		if (needUpdate(oldDialogVer, dialogVer)) {
			DownTask task = new DownTask(context);
			task.start(dialogUrl, getDialogDownListener(), "dialog" + dialogVer
					+ ".zip", "悠播HD正在为您更新经典台词...");
		}
		return null;
	}

	private DownTask.IDownListener getDialogDownListener() {
		return new DownTask.IDownListener() {

			@Override
			public void onDownCompleted(String path) {
				String s = path.replaceFirst("file://", "");
				File file = new File(s);
				File parent = file.getParentFile();
				File[] files = parent.listFiles();
				int len = files.length;
				// remove older downloaded archives
				for (int i = 0; i < len; i++) {
					// Keeps the new archive and removes only .zip files, so background .jpg files
					// in the same folder survive.
					if (!files[i].getAbsolutePath().equals(s)
							&& files[i].getAbsolutePath().endsWith(".zip")) {
						files[i].delete();
					}
				}

				// Clears the previously extracted top-level entries before unpacking.
				File dias = new File(IConstants.DIR_SPLASH_DIALOG);
				if (dias.exists()) {
					File[] df = dias.listFiles();
					for (File f : df) {
						f.delete();
					}
				}
				try {
					InputStream is = new FileInputStream(file);
					ZipInputStream zis = new ZipInputStream(
							new BufferedInputStream(is));
					ZipEntry ze = null;
					while ((ze = zis.getNextEntry()) != null) {
						// Entry names are appended to DIR_SPLASH_DIALOG as they stand, so an entry
						// lands inside only if that path ends with a separator.
						File dia = new File(IConstants.DIR_SPLASH_DIALOG
								+ ze.getName());
						// 目录项不必写出，其中的文件会建好上级目录
						if (ze.isDirectory() || !isInsideDir(dias, dia)) {
							// Entries whose canonical path leaves the dialog directory, such as
							// "../x", are skipped.
							continue;
						}
						// Creates folders for nested entries such as "a/b.txt".
						dia.getParentFile().mkdirs();
						FileOutputStream baos = new FileOutputStream(dia);
						byte[] buffer = new byte[2048];
						int count;
						while ((count = zis.read(buffer)) != -1) {
							baos.write(buffer, 0, count);
						}
						baos.close();
					}
					zis.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Returning here keeps the old dialog version, so the next check downloads the
					// archive again.
					return;
				}

				SharedPreferences sp = context.getSharedPreferences(IConstants.PREFS_NAME,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(IConstants.KEY_PREFS_SPLASH_DIALOG_TIME, dialogVer);
				editor.commit();
			}
		};
	}

	/**
	 * Canonical paths resolve ".." and links, and the added separator stops "/d/dialog2" from
	 * matching directory "/d/dialog".
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(dirPath + File.separator);
	}

	private DownTask.IDownListener getBgDownListener() {
		return new DownTask.IDownListener() {
			@Override
			public void onDownCompleted(String path) {
				String s = path.replaceFirst("file://", "");
				File file = new File(s);
				File parent = file.getParentFile();
				File[] files = parent.listFiles();
				int len = files.length;
				// remove older downloaded backgrounds
				for (int i = 0; i < len; i++) {
					if (!files[i].getAbsolutePath().equals(s)
							&& files[i].getAbsolutePath().endsWith(".jpg")) {
						files[i].delete();
					}
				}

				file.renameTo(new File(IConstants.DIR_SPLASH_BG + "/bg.jpg"));

				SharedPreferences sp = context.getSharedPreferences(IConstants.PREFS_NAME,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(IConstants.KEY_PREFS_SPLASH_BG_TIME, bgVer);
				editor.commit();
			}
		};
	}

	/**
	 * Compares as times, not strings: old "0" gives 0, so any parsable version wins; an unparsable
	 * new version gives 0 and never does.
	 */
	private boolean needUpdate(String oldVer, String newVer) {
		boolean result = false;
		if (newVer != null) {
			if (oldVer == null) {
				result = true;
			} else {
				long oldTime = getTime(oldVer);
				long newTime = getTime(newVer);
				if (newTime > oldTime) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Null, empty, "0" and unparsable strings all give 0 milliseconds.
	 */
	private long getTime(String time) {
		long result = 0;
		if (time != null && time.length() != 0 && !time.equals("0")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date;
			try {
				date = sdf.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
				return result;
			}
			result = date.getTime();
		}
		return result;
	}

	private void query() throws Exception {
		String url = ParamsUtil.generateUrl(context, URL);
		// Sends the stored versions as picver and zipver.
		url = new StringBuilder(url).append("&picver=").append(oldBgVer)
				.append("&zipver=").append(oldDialogVer).toString();
		HttpGet request = new HttpGet(url);

		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), ParamsUtil.TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), ParamsUtil.TIMEOUT);

		HttpResponse response = client.execute(request);

		InputStream in = response.getEntity().getContent();
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		// The reply must be one JSON object; only bgVer, bgUrl, diaVer and diaUrl are read, and
		// other keys are skipped.
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("bgVer")) {
				bgVer = reader.nextString();
			} else if (name.equals("bgUrl")) {
				bgUrl = reader.nextString();
			} else if (name.equals("diaVer")) {
				dialogVer = reader.nextString();
			} else if (name.equals("diaUrl")) {
				dialogUrl = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		in.close();
	}

}
