package com.obnolio.ubaby.utils;

/**
 * 调用计数器
 */
public class CallCounter {
	int count = 0;

	/**
	 * 看是否能进入更新，只有计数为0时返回真；每次调用计数加1
	 * 
	 * @return
	 */
	synchronized public boolean tryPass() {
		return tryPassAbove(1);
	}

	/**
	 * 初始化计数器
	 */
	public void reset() {
		count = 0;
	}

	/**
	 * 看是否能进入更新，每次调用计数加1
	 * 
	 * @param above
	 *            计数上限
	 * @return 调用前计数小于above时为true
	 */
	synchronized public boolean tryPassAbove(int above) {
		boolean bln = count >= above ? false : true;
		count++;
		return bln;
	}
}
