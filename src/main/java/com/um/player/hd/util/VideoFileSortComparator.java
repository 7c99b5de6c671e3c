/*
 * Orders videos by getName using the Chinese-locale Collator, so Han names follow that collator's
 * order.
 */
package com.um.player.hd.util;

import com.um.player.hd.data.IVideo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 文件名（中文汉字按拼音）排序
 */
public class VideoFileSortComparator implements Comparator<IVideo> {

  @Override
  public int compare(IVideo obj1, IVideo obj2) {
    // A new collator is fetched on every comparison.
    Comparator<Object> com = Collator.getInstance(Locale.CHINESE);
    return com.compare(obj1.getName(), obj2.getName());
  }
}
