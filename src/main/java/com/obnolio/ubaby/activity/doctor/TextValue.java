/*
 * Immutable wrapper around one string value set at construction.
 */
package com.obnolio.ubaby.activity.doctor;

public class TextValue {

    public final String value;

    public TextValue(String value) {
        this.value = value;
    }
}
