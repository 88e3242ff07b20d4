/*
 * Sorts BabyInfoModel objects by babyBirthday from newest to oldest, so the baby born later comes
 * first. Equal birthdays return -1, never 0.
 */
package com.obnolio.ubaby.model.event;

import java.util.Comparator;

public class BabyBirthdayComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareBabyBirthday((BabyInfoModel)lhs, (BabyInfoModel)rhs);
	}

	/**
	 * 比较宝宝出生先后，先出生为大，后出生的排在前面
	 */
	public int compareBabyBirthday(BabyInfoModel lhs, BabyInfoModel rhs) {
		if(lhs.babyBirthday < rhs.babyBirthday) {
			return 1;
		} else {
			return -1;
		}
	}
}
