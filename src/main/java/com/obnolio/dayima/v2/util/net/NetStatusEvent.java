/*
 * Event object carrying an integer network type, set by its constructor.
 */
package com.obnolio.dayima.v2.util.net;

public class NetStatusEvent {
	public int netWorkType = 1;

	public NetStatusEvent(int type) {
		netWorkType = type;
	}
}
