/*
 * Reports external storage state and path, and finds candidate mount points to scan by looking for
 * "sdcard" in directory names.
 */
package com.um.player.hd.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * SDCard工具类
 * 
 */
public class SDCardUtil
{
  public static boolean isSDCardExist()
  {
    return getSDCardState().equals(Environment.MEDIA_MOUNTED);
  }
  
  public static String getSDCardState()
  {
    return Environment.getExternalStorageState();
  }
  
  public static String getSDCardPath()
  {
    // The path ends with a separator, e.g. "/storage/emulated/0/", or is "" when not mounted.
    return isSDCardExist() ? Environment.getExternalStorageDirectory()
        .getAbsolutePath()
        + File.separator : "";
  }
  
  /**
   * 取得需要扫描的路径
   * @return 扫描路径数组
   */
  public static String[] getScanningPath()
  {
    ArrayList<String> pathList = new ArrayList<String>();
    
    // 从/mnt中取包含sdcard字眼的挂点目录
    String ROOT_PATH = "/mnt";
    File file = new File(ROOT_PATH);
    if (file.exists())
    {
      File[] listFiles = file.listFiles();
      if (listFiles != null)
      {
        for (File f : listFiles)
        {
          String path = f.getAbsolutePath();
          // Case-sensitive substring match on the full path, e.g. /mnt/sdcard2 matches.
          if (path.contains("sdcard"))
          {
            pathList.add(path);
          }
        }
      }
    }
    // 从/中查找
    if (pathList.size() < 1)
    {
      ROOT_PATH = "/";
      file = new File(ROOT_PATH);
      File[] listFiles = file.listFiles();
      if (listFiles != null)
      {
        for (File f : listFiles)
        {
          String path = f.getAbsolutePath();
          if (path.contains("sdcard"))
          {
            pathList.add(path);
          }
        }
      }
    }
    
    int size = pathList.size();
    String[] scanningPaths;
    if (size > 0)
    {
      scanningPaths = new String[size];
      for (int i = 0; i < size; i++)
      {
        scanningPaths[i] = pathList.get(i);
      }
    }
    else
    {
      // Falls back to the primary storage path, which may be "".
      scanningPaths = new String[]{getSDCardPath()};
    }
    
    return scanningPaths;
  }
}
