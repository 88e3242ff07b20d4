/*
 * Cyclic index helper; a non-positive count always gives 0.
 */
package com.obnolio.dayima.v2.util;

/**
 * 循环索引：把任意下标折回到 [0, count) 之内
 */
public class CircularIndex {

	public static int wrap(int index, int count) {
		if (count <= 0) {
			return 0;
		}
		int i = index % count;
		// Java's % keeps the sign: wrap(-1, 5) gives -1, then -1 + 5 = 4.
		return i < 0 ? i + count : i;
	}
}
