/*
 * Deletes folder trees recursively. delFolder empties a folder through delAllFile and then removes
 * it, and delAllFile recurses into subfolders. Subfolders named .nomedia or dialogs are skipped at
 * any depth, so they survive along with the folders that contain them.
 */
package com.um.player.hd.util;

import java.io.File;

/**
 * 文件删除工具
 */
public class FileUtil
{
  /**
   * 删除文件夹和文件夹内所有文件
   * @param folderPath    文件夹路径及名称 如c:/fqf
   */
  public static void delFolder(String folderPath)
  {
    File myFilePath = new File(folderPath);
    if (myFilePath.exists())
    {
      String[] files = myFilePath.list();
      if (files != null && files.length > 0)
      {
        delAllFile(folderPath); //删除完里面所有内容
      }
      // File.delete fails on a non-empty directory, so a folder still holding a skipped subfolder
      // is left in place.
      myFilePath.delete(); //删除空文件夹
    }
  }
  
  /**
   * 删除指定文件夹下所有文件（跳过.nomedia和dialogs子文件夹）
   * @param path 文件夹完整绝对路径
   * @return 路径为已存在的文件夹时返回true
   */
  public static boolean delAllFile(String path)
  {
    File file = new File(path);
    if (!file.exists() || !file.isDirectory())
    {
      return false;
    }
    File[] tempList = file.listFiles();
    File temp = null;
    
    for (int i = 0, length = tempList.length; i < length; i++)
    {
      temp = tempList[i];
      if (temp.isFile())
      {
        temp.delete();
      }
      if (temp.isDirectory())
      {
        String name = temp.getName();
        // These names match the last parts of DIR_NOMEDIA and DIR_SPLASH_DIALOG, but the check is
        // by name only.
        if (name.equals(".nomedia") || name.equals("dialogs"))
        {
          continue;
        }
        
        delAllFile(temp.getAbsolutePath());//先删除文件夹里面的文件
        // delFolder lists the now-emptied folder again and then deletes it.
        delFolder(temp.getAbsolutePath());//再删除空文件夹
      }
    }
    return true;
  }
}
