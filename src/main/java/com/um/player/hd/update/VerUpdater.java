/*
 * Checks for a newer app version on a background thread, then either reports the result or
 * downloads and installs the package. doInBackground builds a query URL from device and app
 * details and posts a small binary request. It parses the binary reply into the tip, update type,
 * version, build number and download URL fields. onPostExecute then reads those fields on the UI
 * thread and passes them to the listener, or starts the download itself. startDownApk therefore
 * has a download URL only after a successful check. When the download finishes, onDownCompleted
 * records update stats and opens the package installer.
 */
package com.um.player.hd.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

/**
 * 检查新版本
 * 
 */
public class VerUpdater extends AsyncTask<Void, Void, Boolean> implements DownTask.IDownListener
{
  public interface IVerUpdaterListener
  {
    /**
     * isForce is passed as updateType > 0. hasNewVer is false both when the check failed
     * (hasException is then true) and when the server reports no different version.
     */
    void onNewVer(boolean hasException, boolean hasNewVer, boolean isForce, String tip);
  }
  
  public VerUpdater(Context context, IVerUpdaterListener listener)
  {
    mContext = context;
    mListener = listener;
  }
  
  @Override
  protected Boolean doInBackground(Void... none)
  {
    // Cleared before each check, because hasNewVer sets it only when it catches an exception.
    hasException = false;
    return hasNewVer(generateUrl());
  }

  @Override
  protected void onPostExecute(Boolean result)
  {
    super.onPostExecute(result);
    
    if (mListener != null)
    {
      mListener.onNewVer(hasException, result, updateType > 0, tip);
    }
    else 
    {
      // With no listener, a positive result starts the download with no prompt.
      if (result)
      {
        startDownApk();
      }
    }
  }
  
  public void startDownApk()
  {
    downApkTask = new DownTask(mContext);
    // The file name is built from the parsed version, e.g. newVer "2.1.0" gives
    // "umplayer2.1.0.apk".
    downApkTask.start(downUrl, this, "umplayer" + newVer + ".apk", "悠播HD正在为您升级...");
  }
  
  public void cancelDownApk()
  {
    if (downApkTask != null)
    {
      downApkTask.cancle();
    }
  }
  
  @Override
  public void onDownCompleted(String path)
  {
    if (path != null && mContext != null)
    {
      // 更新统计
      new UpdateStater().updateStat(mContext, newVer, newRbd);
      // 启动APK
      String data = path;
      if (path.startsWith("file://"))
      {
        data = path.replaceFirst("file://", "");
      }
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // Needed because mContext need not be an Activity, and starting an activity from another
      // context requires a new task.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(Uri.fromFile(new File(data)), 
          "application/vnd.android.package-archive");
      mContext.startActivity(intent);
    }
  }
  
  private boolean hasNewVer(String url)
  {
    try
    {
      URL chcekUrl = new URL(url);
      URLConnection conn = chcekUrl.openConnection();
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setConnectTimeout(ParamsUtil.TIMEOUT);
      conn.setReadTimeout(ParamsUtil.TIMEOUT);
      conn.connect();
      // The request body is three big-endian ints, then APP_NAME's length as an int, then its
      // bytes.
      OutputStream os = conn.getOutputStream();
      os.write(intToBytes(1));
      os.write(intToBytes(0));
      os.write(intToBytes(0));
      os.write(intToBytes(APP_NAME.length()));
      os.write(APP_NAME.getBytes());
      os.close();
      InputStream is = conn.getInputStream();
      // A reply longer than 4096 bytes makes put throw, which the catch below turns into
      // hasException = true.
      ByteBuffer buf = ByteBuffer.allocate(4096);
      byte[] bb = new byte[2048];
      int readed;
      while ((readed = is.read(bb)) != -1)
      {
        buf.put(bb, 0, readed);
      }
      is.close();
      
      byte[] content = buf.array();
      if (content.length == 0)
      {
        return false;
      }
      int pos = 0;
      // 移动4个字节
      pos += 4;
      // 移动前4个字节
      pos += 4;
      int len = bytesToInt(content, pos);
      if (len < 0)
      {
        len += 256;
      }
      pos += 4;
      tip = new String(content, pos, len);
      pos += len;
      // 移动前4个字节
      pos += 4;
      // updateType sits 4 bytes past the end of the tip; its sign decides isForce in
      // onPostExecute.
      updateType = bytesToInt(content, pos);
      // 移动前4个字节
      pos += 4;
      len = bytesToInt(content, pos);
      if (len < 0)
      {
        len += 256;
      }
      pos += 4;
      // This length-prefixed block is skipped unread.
      pos += len;
      // 移动前4个字节
      pos += 4;
      int curVer = bytesToInt(content, pos);
      if (curVer < 0)
      {
        curVer += 256;
      }
      // A zero version or one equal to APP_VER means no update, and the remaining fields are left
      // unparsed.
      if (curVer == 0 || curVer == APP_VER)
      {
        return false;
      }
      // Uses the first three bytes of the version field as signed decimals, e.g. bytes 2, 1, 0
      // give "2.1.0".
      newVer = content[pos] + "." + content[pos + 1] + "." + content[pos + 2];
      // 移动前4个字节
      pos += 4;
      newRbd = String.valueOf(bytesToInt(content, pos));
      // 移动前4个字节
      pos += 4;
      len = bytesToInt(content, pos);
      if (len < 0)
      {
        len += 256;
      }
      pos += 4;
      pos += len;
      len = bytesToInt(content, pos);
      if (len < 0)
      {
        len += 256;
      }
      pos += 4;
      // The download URL is the last length-prefixed string, after one more skipped block.
      downUrl = new String(content, pos, len);
      
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      hasException = true;
    }
    
    return false;
  }
  
  private String generateUrl()
  {
    String ver = null;
    try
    {
      String pkName = mContext.getPackageName();
      // If the lookup fails, ver stays null and the query carries the text "null".
      ver = mContext.getPackageManager().getPackageInfo(pkName, 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    
    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    String imei = tm.getDeviceId();
    if (imei == null)
    {
      // The device id falls back to ANDROID_ID, then to a fixed string, so the query always has an
      // imei value.
      imei = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    if (imei == null)
    {
      imei = "000000000000000";
    }
    
    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
    // Spaces and dots are removed from the manufacturer and spaces from the model, e.g. "Acme
    // Inc." and "X 1" give md=AcmeInc-X1.
    String md = (android.os.Build.MANUFACTURER.replaceAll(" ", "")).replaceAll("\\.", "");
    StringBuilder sb = new StringBuilder();
    sb.append(URL);
    sb.append("md=").append(md).append("-").append(android.os.Build.MODEL.replaceAll(" ", ""));
    sb.append("&rhv=").append("COMMON");
    sb.append("&pf=").append("android_").append(android.os.Build.VERSION.SDK_INT);
    sb.append("&ver=").append(ver);
    sb.append("&cc=").append("86");
    sb.append("&sw=").append(dm.widthPixels);
    sb.append("&sh=").append(dm.heightPixels);
    sb.append("&sc=").append("0");
    sb.append("&op=").append(tm.getSimOperator());
    sb.append("&rbd=").append(COMPILE_DATE);
    sb.append("&apid=").append(APP_NAME);
    sb.append("&imei=").append(imei);
    sb.append("&pver=").append("01.01");
    
    return sb.toString();
  }

  private byte[] intToBytes(int value)
  { 
    // Big-endian encoding: 0x01020304 gives {1, 2, 3, 4}.
    byte[] src = new byte[4];
    src[3] = (byte) (value & 0xFF);      
    src[2] = (byte) ((value>>8) & 0xFF);
    src[1] = (byte) ((value>>16) & 0xFF);
    src[0] = (byte) ((value>>24) & 0xFF);
    return src; 
  }
  
  private int bytesToInt(byte[] src, int pos) {  
    int value; 
    // The inverse of intToBytes, reading four bytes from pos onward. It needs pos + 3 to lie
    // inside src, or it throws.
    value = (src[pos + 3] & 0xFF) 
        | ((src[pos + 2] << 8) & 0xFF00) 
        | ((src[pos + 1] << 16) & 0xFF0000) 
        | ((src[pos ] << 24) & 0xFF000000);  
    return value;  
  }
  
  /**
   * app id
   */
  public static final String APP_NAME = "0x05000001";
  
  /**
   * 应用版本
   */
  public static final int APP_VER = 0x02000000;
  
  /**
   * 编译日期
   */
  public static final String COMPILE_DATE = "20120518";
  
  private static final String URL = "http://update.example/dlldown.aspx?";
  
  private Context mContext;
  
  private IVerUpdaterListener mListener;
  
  private int updateType;
  
  private String newVer;
  
  private String newRbd;
  
  private String downUrl;
  
  private String tip;
  
  private DownTask downApkTask;
  
  private boolean hasException;
}
