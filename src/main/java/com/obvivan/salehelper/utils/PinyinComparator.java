package com.obvivan.salehelper.utils;

import com.obvivan.salehelper.entity.ResCustomerInfo;

import java.util.Comparator;

/**
 * 按首字母(sortLetters)排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<ResCustomerInfo> {

	@Override
	public int compare(ResCustomerInfo o1, ResCustomerInfo o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		} else if ("#".equals(l1)) {
			return 1;
		} else if ("#".equals(l2)) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
