/*
 * Runtime-retained field annotation carrying an int order value that can be read by reflection.
 */
package com.obnolio.ubaby.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD })
public @interface FieldIndex {
	/**
	 * 此字段的顺序值
	 */
	int value();
}
