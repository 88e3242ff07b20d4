/*
 * Declares one callback that implementing classes receive with a single boolean flag.
 */
package com.obnolio.ubaby.views.home.model;

public interface IHomeModelShow {
    void show(boolean show);
}
