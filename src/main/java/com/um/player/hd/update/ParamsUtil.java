/*
 * Shared helpers for the update and statistics requests: a network timeout, a builder that appends
 * device, platform and app parameters to a base URL, and MD5 hex hashing. generateUrl stamps each
 * URL with a yyyyMMddHHmmss value from generateRnd and a cert field hashed from that stamp and
 * other parameters.
 */
package com.um.player.hd.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.um.player.hd.util.NetUtil;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParamsUtil {

	/**
	 * 联网超时(毫秒)，连接与读取各自计时
	 */
	public static final int TIMEOUT = 10000;

	/**
	 * The base is followed directly by "md=", so it must end in "?" or "&"; a failed package
	 * lookup sends an empty version.
	 */
	public static String generateUrl(Context context, String url) {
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
		String md = Build.MANUFACTURER.replaceAll(" ", "").replaceAll("\\.", "");
		// The same stamp goes into both the rnd parameter and the cert input.
		String rnd = generateRnd();
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("md=")
				.append(md)
				.append("&rhv=COMMON")
				.append("&pf=").append(pf).append("&cc=").append("86")
				.append("&sw=").append(dm.widthPixels).append("&sh=")
				.append(dm.heightPixels).append("&sc=").append("0")
				.append("&op=").append(tm.getSimOperator())
				.append("&nt=").append(NetUtil.getNetTpye(context))
				.append("&lic=android-").append(ver).append("&imsi=");
		if (imsi == null) {
			imsi = "";
		}
		sb.append(imsi).append("&imei=").append(imei).append("&aid=")
				.append("YOUR_APP_ID").append("&rbd=")
				.append(VerUpdater.COMPILE_DATE).append("&ver=")
				.append(VerUpdater.APP_VER).append("&rnd=").append(rnd)
				.append("&cert=").append(generateMd5(new StringBuilder(imei).append(pf).append(md).append(rnd).toString().getBytes()));
		return sb.toString();
	}

	public static String generateRnd() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date());
	}

	public static String generateMd5(byte[] source) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte[] tmp = md.digest();
			char[] chars = new char[32];
			int index = 0;
			for (int i = 0; i < 16; i++) {
				byte b = tmp[i];
				// The byte is widened to int with its sign, and the mask keeps only the high
				// nibble, so byte 0xA7 gives 'a' then '7'.
				chars[index++] = hexDigits[b >>> 4 & 0xf];
				chars[index++] = hexDigits[b & 0xf];
			}
			return new String(chars);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null only when an exception was thrown, such as MD5 being unavailable.
		return null;
	}

}
