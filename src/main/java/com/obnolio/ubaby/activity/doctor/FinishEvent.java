package com.obnolio.ubaby.activity.doctor;

/**
 * Posted on EventBus to close the doctor-choice screen; message says why.
 */
public class FinishEvent {
	public String message;

	public FinishEvent(String message) {
		this.message = message;
	}
}
