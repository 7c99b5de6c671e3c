/*
 * Runs cat on /proc/cpuinfo and fills the static arch and hasNeon fields from its "CPU
 * architecture" and "Features" lines. Callers run fetchCpuInfo and then read the fields. These
 * keep their defaults (0 and false), or the values from an earlier call, when no matching line
 * appears.
 */
package com.um.player.hd.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class CpuInfo
{
  public static int arch;
  
  public static boolean hasNeon;
  
  /**
   * Returns false only if starting or reading the process throws; it returns true even when no
   * line matched.
   */
  public static boolean fetchCpuInfo()
  {
    String[] args = new String[2];
    args[0] = "/system/bin/cat";
    args[1] = "/proc/cpuinfo";
    
    boolean ret = true;
    try
    {
      run(args, "/system/bin/");
    }
    catch (IOException e)
    {
      e.printStackTrace();
      ret = false;
    }
    
    return ret;
  }
  
	private synchronized static void run(String[] cmdline, String workdirectory) throws IOException
	{
	  ProcessBuilder processBuilder = new ProcessBuilder(cmdline);
    if (workdirectory != null)
    {
      // 设置工作目录
      processBuilder.directory(new File(workdirectory));
    }
    
    // Merges stderr into stdout so that one reader drains all output.
    processBuilder.redirectErrorStream(true);
    // 阻塞方法，在这个过程中有可能发生IOException
    // 使用了ProcessBuilder，返回值应设置为Process而不是Thread
    Process proc = processBuilder.start();
    
    InputStream in = proc.getInputStream();
    
    BufferedReader input = new BufferedReader(new InputStreamReader(in));
    
    String str;
   
    while (true)
    {
      str = input.readLine();
      if (str == null)
      {
        break;
      }
      
      // Lowercasing makes the prefix match case-insensitive, e.g. "CPU architecture: 7" becomes
      // "cpu architecture: 7".
      str = str.toLowerCase();
      if (str.startsWith("cpu architecture"))
      {
        parseArch(str);
      }
      
      if (str.startsWith("features"))
      {
        parseFeatures(str);
      }
    }
    
    input.close();
    in.close();
	}
	
	private static void parseFeatures(String features)
	{
	  // Each features line overwrites the flag; it is a plain substring match.
	  hasNeon = (features.indexOf("neon") != -1);
	}
	
	private static void parseArch(String str)
	{
	  // "cpu architecture: 7" gives 7. With no colon, indexOf gives -1 + 1 = 0, so the whole line
	  // is parsed and fails.
	  int pos = str.indexOf(":") + 1;
	  String value = str.substring(pos).trim();
	  try
	  {
	    arch = Integer.parseInt(value);
	  }
	  catch (NumberFormatException e)
	  {
	    // 非数字的架构值(如 AArch64)不认，arch 保持原值
	    e.printStackTrace();
	  }
	}
}
