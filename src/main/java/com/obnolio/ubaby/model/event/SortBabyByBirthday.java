package com.obnolio.ubaby.model.event;

import java.util.Comparator;

/**
 * Orders babies so that the one with the later birthday comes first.
 */
public class SortBabyByBirthday implements Comparator<BabyInfoModel>{

	@Override
	public int compare(BabyInfoModel arg0, BabyInfoModel arg1) {
		if(arg0.babyBirthday<arg1.babyBirthday){
			return 1;
		}
		return -1;
	}

}
