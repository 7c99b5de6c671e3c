/*
 * Keeps a per-day launch count in a content-provider table and uploads the counts of past days.
 * raiseNum, which runs on the caller's thread, adds one to today's row or inserts it with 1. The
 * background task, given a Context, reads all rows not dated today and POSTs up to the last 31 of
 * them as underscore-joined date and num lists. On HTTP 200 it deletes every row not dated today.
 * Today's row is never sent, so it keeps counting until the date changes.
 */
package com.um.player.hd.update;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.um.player.hd.db.DbConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class LaunchStater extends AsyncTask<Context, Void, Void> {

	private void updateStat(Context context) {
		String url = ParamsUtil.generateUrl(context, "http://list.example/apis/UserData.aspx?");
		if (url == null) {
			return;
		}
		List<NameValuePair> params = getPostData(context);
		// Null means there are no past rows, so no request is made.
		if (params == null) {
			return;
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), ParamsUtil.TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), ParamsUtil.TIMEOUT);
		HttpPost request = new HttpPost(url);
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(request);
			// On any other status or an exception the rows stay and are sent again on a later run.
			if (response.getStatusLine().getStatusCode() == 200) {
				deletePostData(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private void deletePostData(Context context) {
		ContentResolver cr = context.getContentResolver();
		// Deletes every past row, including any older than the 31 that were sent.
		cr.delete(DbConstants.UMStatTable.CONTENT_URI, "date<>?",
				new String[] { getDate() });
	}

	private List<NameValuePair> getPostData(Context context) {

		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(DbConstants.UMStatTable.CONTENT_URI, null, "date<>?",
				new String[] { getDate() }, null);
		int index = c.getCount();
		if (index == 0) {
			c.close();
			return null;
		}

		// send at most the latest 31 days
		if (index > 31) {
			index -= 31;
		} else {
			index = 0;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		int len = c.getCount();
		c.moveToPosition(index);
		StringBuilder date = new StringBuilder();
		StringBuilder num = new StringBuilder();

		for (int i = index; i < len; i++) {
			int col = c.getColumnIndex(DbConstants.UMStatTable.STAT_DATE);
			String v = c.getString(col);
			col = c.getColumnIndex(DbConstants.UMStatTable.STAT_LAUNCH);
			int n = c.getInt(col);
			// Each value is prefixed with an underscore, so rows (x, 3) and (y, 1) build "_x_y"
			// and "_3_1".
			date.append("_").append(v);
			num.append("_").append(String.valueOf(n));
			c.moveToNext();
		}

		c.close();

		// index is below len, so at least one value was appended, and dropping the first character
		// turns "_x_y" into "x_y".
		params.add(new BasicNameValuePair("date", date.substring(1,
				date.length())));
		params.add(new BasicNameValuePair("num", num.substring(1, num.length())));
		return params;
	}

	@Override
	protected Void doInBackground(Context... params) {
		updateStat(params[0]);
		return null;
	}

	public void raiseNum(Context context) {
		String date = getDate();
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(DbConstants.UMStatTable.CONTENT_URI, null, "date=?",
				new String[] { date }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			int val = c.getColumnIndex(DbConstants.UMStatTable.STAT_LAUNCH);
			val = c.getInt(val);
			c.close();
			val++;
			ContentValues values = new ContentValues();
			values.put(DbConstants.UMStatTable.STAT_LAUNCH, val);
			cr.update(DbConstants.UMStatTable.CONTENT_URI, values, "date=?",
					new String[] { date });
		} else {
			c.close();
			ContentValues values = new ContentValues();
			values.put(DbConstants.UMStatTable.STAT_DATE, date);
			values.put(DbConstants.UMStatTable.STAT_LAUNCH, 1);
			cr.insert(DbConstants.UMStatTable.CONTENT_URI, values);
		}
	}

	/**
	 * Local date as yyyyMMdd; MONTH is zero-based, so January gives 1 and prints as "01".
	 */
	private String getDate() {
		Calendar cc = Calendar.getInstance();
		return String.format("%d%02d%02d", cc.get(Calendar.YEAR),
				cc.get(Calendar.MONTH) + 1, cc.get(Calendar.DATE));
	}

}
