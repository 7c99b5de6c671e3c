/*
 * Reports a new version to a tracking endpoint with one HTTP GET carrying device and version
 * parameters, on the calling thread. The response is not read and failures are only printed.
 * Unlike ParamsUtil.generateUrl, the query has no rnd or cert, joins manufacturer and model in md,
 * and sends the device id as both imei and nimei.
 */
package com.um.player.hd.update;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

class UpdateStater {
	
    void updateStat(Context context, String newVer, String newRbd) {
        String url = generateUrl(context, newVer, newRbd);
        // Null only when no context is given; then nothing is sent.
        if (url == null) {
            return;
        }

        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ParamsUtil.TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), ParamsUtil.TIMEOUT);
        HttpGet get = new HttpGet(url);
        try {
            // Only sending matters here: status and body are ignored, and the connection manager
            // is shut down either way.
            client.execute(get);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private String generateUrl(Context context, String newVer, String newRbd) {
        if (context == null) {
            return null;
        } 
        TelephonyManager tm = (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
		DisplayMetrics dm = context.getResources().getDisplayMetrics ();
		
        StringBuilder sb = new StringBuilder();
        // Spaces are removed but dots kept, so manufacturer "A B" and model "C 1" give "AB-C1".
        sb.append ("http://download.example/track.aspx?")
        	.append ("apid=").append ("YOUR_APP_ID")
    		.append ("&md=").append (Build.MANUFACTURER.replaceAll(" ", "")).append("-").append (Build.MODEL.replaceAll(" ", ""))
    		.append ("&rhv=COMMON")
    		.append ("&pf=").append ("android_").append (Build.VERSION.SDK_INT)
    		.append ("&ver=").append (newVer)
    		.append ("&cc=").append ("86")
    		.append ("&w=").append (dm.widthPixels)
    		.append ("&h=").append (dm.heightPixels)
    		.append ("&sc=").append (0)
    		.append ("&op=").append (tm.getSimOperator ())
			.append ("&rbd=").append (newRbd)
    		.append ("&imei=").append (imei)
    		.append ("&nimei=").append (imei);
        String imsi = tm.getSubscriberId ();
        // A missing subscriber id is sent as an empty value.
        sb.append ("&imsi=").append (imsi == null ? "" : imsi)
    		.append ("&flag=").append (1);

        return sb.toString();
    }
	
}
