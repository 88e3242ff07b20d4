/*
 * Contract for a component that reports whether it is showing and can hide itself.
 */
package com.obnolio.controller.citypickerview.style.citypickerview.widget;

public interface CanShow {
    boolean isShow();
    void hide();
}
