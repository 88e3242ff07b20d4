/*
 * Declares a public class that has no fields or methods.
 */
package com.obnolio.ubaby.activity.live;

/**
 * Only the implicit no-argument constructor exists, so instances hold no state.
 */
public class LivePresenter {
}
