/*
 * Declares a memberless marker annotation, retained at runtime so reflection can read it, usable
 * on methods and types.
 */
package com.obnolio.libcore.cache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface NoSecurityChecks {

}
