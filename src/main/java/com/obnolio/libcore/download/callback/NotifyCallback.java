/*
 * Listener contract for a task's start, progress, success result and error code.
 */
package com.obnolio.libcore.download.callback;

public interface NotifyCallback {
		
	void notifyProgress(int current, int total);
	
	void notifyStart();
	
	void notifySuccess(Object resultObj);
	
	void notifyError(int errorCode);
	
}
