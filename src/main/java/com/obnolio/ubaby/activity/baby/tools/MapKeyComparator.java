/*
 * Orders string keys by their value as longs, with 0 passed as the parse fallback, so "9" sorts
 * before "10".
 */
package com.obnolio.ubaby.activity.baby.tools;

import com.obnolio.libcore.util.Misc;

import java.util.Comparator;

public class MapKeyComparator implements Comparator<String>{

	@Override
	public int compare(String key1, String key2) {
		long t1=Misc.parseLong(key1,0);
		long t2=Misc.parseLong(key2,0);
		return t1>t2?1:(t1<t2?-1:0);
	}
 
}
