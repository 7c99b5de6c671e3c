/*
 * Reads the active network from ConnectivityManager to report whether it is available and to sort
 * it into a coarse numeric type.
 */
package com.um.player.hd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 检测网络是否连接
 */
public class NetUtil {
  public static boolean isNetConnected(Context context) {
    ConnectivityManager conManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
    if (networkInfo != null) {
      // False when there is no active network.
      return networkInfo.isAvailable();
    }
    return false;
  }
  
  /**
   * 网络类型：3 WIFI，2 移动网络(UMTS/CDMA)，1 其他移动网络，0 无网络或其他
   */
  public static int getNetTpye(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager) context
    .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    
    if(activeNetInfo != null)
    {
      int type = activeNetInfo.getType();
      if(type == ConnectivityManager.TYPE_WIFI)
      {
        return 3;
      }
      else if(type == ConnectivityManager.TYPE_MOBILE)
      {
        // For mobile, the subtype decides: UMTS or CDMA gives 2, and others such as LTE give 1.
        // WiFi gives 3, and ethernet or no network gives 0.
        type = activeNetInfo.getSubtype();
        if(type == TelephonyManager.NETWORK_TYPE_UMTS || type == TelephonyManager.NETWORK_TYPE_CDMA)
          return 2;
        else
          return 1;
      }
    }
    return 0;
  }
}
