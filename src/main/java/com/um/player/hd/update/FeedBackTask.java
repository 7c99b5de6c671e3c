/*
 * Posts a feedback text to a remote endpoint in the background and tells a listener whether the
 * server accepted it. doInBackground builds a query string of device and app parameters, writes
 * the text as the request body, reads the whole reply and takes a status int from it into
 * resultCode. onPostExecute then reports true only when the exchange worked and that int is 0.
 * Nothing is reported once the task is cancelled, and the listener must be set before the task
 * finishes.
 */
package com.um.player.hd.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.um.player.hd.util.NetUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

public class FeedBackTask extends AsyncTask<Void, Void, Boolean> {

	public interface IFeedbackListener {
		public void onCompleted(boolean success);
	}

	private static final String URL = "http://feedback.example/Feedback.aspx?";
	private Context context;
	private String strFeedback;
	/**
	 * Defaults to 1 so a reply that is never parsed counts as failure; only a parsed 0 means
	 * success.
	 */
	private int resultCode = 1;
	private IFeedbackListener listener;

	public FeedBackTask(Context context, String strFeedback, String strUid) {
		this.context = context;
		this.strFeedback = strFeedback;
	}

	public void setFeedbackListener(IFeedbackListener listener) {
		this.listener = listener;
	}

	/**
	 * After cancel, AsyncTask runs onCancelled instead of onPostExecute, so the listener gets no
	 * call.
	 */
	public void cancelSend() {
		if (!isCancelled()) {
			cancel(true);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (context == null || isCancelled()) {
			return;
		}
		if (result) {
			listener.onCompleted(resultCode == 0);
		} else {
			listener.onCompleted(false);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return feedback(generateUrl());
	}

	private boolean feedback(String url) {
		try {
			URL chcekUrl = new URL(url);
			URLConnection conn = chcekUrl.openConnection();
			conn.setDoInput(true);
			// For an http URL, enabling output makes the connection send the body as a POST.
			conn.setDoOutput(true);
			conn.setConnectTimeout(ParamsUtil.TIMEOUT);
			conn.setReadTimeout(ParamsUtil.TIMEOUT);
			conn.connect();
			OutputStream os = conn.getOutputStream();
			String utf8Str = new String(strFeedback.getBytes(), "UTF-8");
			os.write(utf8Str.getBytes());
			os.close();
			InputStream is = conn.getInputStream();
			ByteBuffer buf = ByteBuffer.allocate(4096);
			byte[] bb = new byte[2048];
			int readed;
			while ((readed = is.read(bb)) != -1) {
				buf.put(bb, 0, readed);
			}
			is.close();

			// An empty reply returns false and leaves resultCode at 1.
			if (buf.position() == 0) {
				return false;
			}

			// the result code is the int at offset 8 of the response
			buf.rewind();
			buf.position(8);
			// ByteBuffer reads big-endian, so reply bytes 8 to 11 equal to 00 00 00 00 give
			// resultCode 0 and a success report.
			resultCode = buf.getInt();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private String generateUrl() {
		String ver = "";
		try {
			ver = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// The device id falls back to the ANDROID_ID setting, then to a fixed string of zeros, so
		// the imei parameter is never null.
		if (imei == null) {
			imei = Settings.System.getString(context.getContentResolver(),
					Settings.System.ANDROID_ID);
		}
		if (imei == null) {
			imei = "000000000000000";
		}
		String imsi = tm.getSubscriberId();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		String pf = "android_" + Build.VERSION.SDK_INT;
		// Spaces and dots are stripped, so manufacturer "A B.C" becomes "ABC"; a null model is
		// sent as COMMON.
		String md = Build.MANUFACTURER.replaceAll(" ", "").replaceAll("\\.", "");
		StringBuilder sb = new StringBuilder();
		sb.append(URL);
		sb.append("md=")
				.append(md)
				.append("&rhv=")
				.append(Build.MODEL == null ? "COMMON"
						: Build.MODEL.replaceAll(" ", ""))
				.append("&pf=").append(pf).append("&cc=").append("86")
				.append("&sw=").append(dm.widthPixels).append("&sh=")
				.append(dm.heightPixels).append("&sc=").append("0")
				.append("&op=").append(tm.getSimOperator())
				.append("&lic=android-").append(ver).append("&nt=")
				.append(NetUtil.getNetTpye(context)).append("&imsi=");
		if (imsi == null) {
			imsi = "";
		}
		sb.append(imsi).append("&imei=").append(imei).append("&apid=")
				.append("YOUR_APP_ID").append("&rbd=")
				.append(VerUpdater.COMPILE_DATE).append("&ver=")
				.append(VerUpdater.APP_VER);
		return sb.toString();
	}

}
