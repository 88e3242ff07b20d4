/*
 * Orders babies by birthday, larger babyBirthday value first, giving a descending sort.
 */
package com.obnolio.ubaby.model.event;

import java.util.Comparator;

public class SortBabyByBirthday implements Comparator<BabyInfoModel>{

	@Override
	public int compare(BabyInfoModel lhs, BabyInfoModel rhs) {
		if(lhs.babyBirthday<rhs.babyBirthday){
			return 1;
		}
		return -1;
	}

}
