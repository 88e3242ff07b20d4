/*
 * Declares a broadcast receiver whose onReceive takes no action on any intent.
 */
package com.obnolio.ubaby.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
