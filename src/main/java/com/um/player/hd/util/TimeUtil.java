/*
 * Formats durations in seconds as zero-padded H:M:S, and epoch milliseconds as a date-time string.
 */
package com.um.player.hd.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil {
  /**
   * 将秒数转成 “时:分:秒” 格式
   */
  public static String s2hms(long secs) {

    long hour = 0;
    long minute = 0;
    long second = 0;
    long secCount = 0;
    // 3725 seconds gives 1 hour and 125 remaining seconds, so 2 minutes and 5 seconds, giving
    // "01:02:05". Hours above 99 print more than two digits.
    hour = secs / 3600;
    secCount = secs % 3600;
    minute = secCount / 60;
    second = secCount % 60;

    String str = "00:00:00";
    if (hour != 0 || minute != 0 || second != 0) {
      str = String.format("%02d:%02d:%02d", hour, minute, second);
    }

    return str;
  }

  /**
   * 将毫秒数转成 “年-月-日 时:分:秒” 格式
   */
  public static String s2ymdhms(long msecs) 
  {

    // Uses the device's default time zone and locale.
    SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String dateStr = smf.format(new Date(msecs));

    return dateStr;
  }
}
