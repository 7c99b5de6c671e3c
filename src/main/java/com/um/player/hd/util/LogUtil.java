/*
 * Routes messages to android.util.Log at the level chosen by Style. Nothing is printed while
 * LogOFF is true, which is its starting value.
 */
package com.um.player.hd.util;

import android.util.Log;

/**
 * 自定义日志输出
 */
public class LogUtil
{
  /**
   * A mutable static, so setting it false anywhere turns on logging app-wide.
   */
  public static boolean LogOFF = true;   // 打印开关 (true：关闭日志)
  public static final int DEBUG = 111;    // 日志输出等级（调试）
  public static final int ERROR = 112;    // 日志输出等级（错误）
  public static final int INFO = 113;     // 日志输出等级（信息）
  public static final int VERBOSE = 114;  // 日志输出等级（详细）
  public static final int WARN = 115;     // 日志输出等级（警告）
  
  /**
   * 自定义日志输出
   */
  public static void LogShow(String Tag,String Message,int Style)
  {
    if (LogOFF)
    {
      return;
    }
    
    switch (Style)
    {
    case DEBUG:
      Log.d(Tag, Message);
      break;
    case ERROR:
      Log.e(Tag, Message);
      break;
    case INFO:
      Log.i(Tag, Message);
      break;
    case VERBOSE:
      Log.v(Tag, Message);
      break;
    case WARN:
      Log.w(Tag, Message);
      break;

    // An unknown Style value is dropped silently.
    default:
      break;
    }
  }
}
