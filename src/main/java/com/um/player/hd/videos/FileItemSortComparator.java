/*
 * Orders FileItem entries by name with a Chinese-locale Collator, following that locale's
 * collation rules rather than raw char codes.
 */
package com.um.player.hd.videos;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 该类实现对文件项进行排序的规则.
 */
public class FileItemSortComparator implements Comparator<FileItem> {
	@Override
	public int compare(FileItem obj1, FileItem obj2) {
		return Collator.getInstance(Locale.CHINESE).compare(obj1.getName(),obj2.getName());
	}
}
