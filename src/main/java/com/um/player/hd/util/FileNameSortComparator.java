/*
 * Orders strings with the Chinese-locale Collator, so Han characters follow that collator's order
 * rather than code points.
 */
package com.um.player.hd.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 文件名（中文汉字按拼音）排序
 */
public class FileNameSortComparator implements Comparator<String> {

  @Override
  public int compare(String dirName1, String dirName2) {
    // A new collator is fetched on every comparison.
    Comparator<Object> com = Collator.getInstance(Locale.CHINESE);
    return com.compare(dirName1, dirName2);
  }
}
