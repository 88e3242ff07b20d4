/*
 * Runtime-visible annotation naming a Presenter class; subclasses of an annotated class inherit
 * it.
 */
package com.obnolio.controller.smartmvp.presenters;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresPresenter {
	Class<? extends Presenter> value();
}
