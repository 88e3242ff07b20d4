/*
 * Carries one string message, fixed at construction, as an event.
 */
package com.obnolio.ubaby.activity.doctor;

public class MessageEvent {

    public final String message;
    public MessageEvent(String message) {
        this.message = message;
    }
}
