/*
 * Loads and saves JPEG bitmaps under the storage directories in IConstants. Video thumbnails go to
 * DIR_ROOT plus the video path plus "/thumbnail.jpg", and snapshots go to DIR_SNAPPED under a
 * timestamp name. Both save methods create the directory first and return the written path, or
 * null on failure.
 */
package com.um.player.hd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.um.player.hd.data.IVideo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 读取、保存Bitmap
 */
public class BitmapUtil
{
  /**
   * 根据文件路径生成Bitmap
   * @param path  文件绝对路径
   * @return  Bitmap
   */
  public static Bitmap getBitmap(String path)
  {
    // Returns null when the file is missing or can't be decoded.
    return BitmapFactory.decodeFile(path);
  }
  
  /**
   * 保存图片文件
   * @param bitmap  图片数据
   * @param path  保存路径
   * @return  文件路径
   */
  public static String saveBitmap(Bitmap bitmap, String path)
  {
    try
    {
      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
      try
      {
        // Always writes JPEG at quality 100, whatever extension the path has.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
      }
      finally
      {
        bos.close();
      }
    }
    catch (Exception e)
    {
      // A null return tells callers the save failed.
      path = null;
      e.printStackTrace();
    }
    
    return path;
  }
  
  /**
   * 保存视频缩略图
   * @param video  视频信息
   * @param thumbnail  缩略图
   * @return  文件路径
   */
  public static String saveVideoThumbnail(IVideo video, Bitmap thumbnail)
  {
    String path = null;
    if (thumbnail != null)
    {
      String dirPath = new File(IConstants.DIR_ROOT, video.getPath()).getPath();
      if (mkDirs(dirPath))
      {
        path = saveBitmap(thumbnail, dirPath + "/thumbnail.jpg");
      }
    }
    
    return path;
  }
  
  /**
   * 获取视频缩略图
   * @param videoName  视频名称
   * @return  Bitmap
   */
  public static Bitmap getVideoThumbnail(String videoName)
  {
    // Reads back what saveVideoThumbnail wrote when videoName matches the video path used there.
    return getBitmap(IConstants.DIR_ROOT + videoName + "/thumbnail.jpg");
  }
  
  /**
   * 保存视频截图
   * @param video 视频信息
   * @param snapped 截图
   * @return  文件路径
   */
  public static String saveVideoSnapped(IVideo video, Bitmap snapped)
  {
    String path = IConstants.DIR_SNAPPED;

    if (!mkDirs(path))
    {
      return null;
    }

    // At time 123456 ms the file is DIR_SNAPPED + "123456.jpg"; two snapshots in the same
    // millisecond get the same name.
    path += String.valueOf(System.currentTimeMillis());
    path += ".jpg";
    
    return saveBitmap(snapped, path);

  }
  
  private static boolean mkDirs(String dirPath)
  {
    // True when the path already exists or mkdirs succeeds.
    boolean created = true; 
    File dir = new File(dirPath);
    if (!dir.exists())
    {
      created = dir.mkdirs();
    }
    
    return created;
  }
}
