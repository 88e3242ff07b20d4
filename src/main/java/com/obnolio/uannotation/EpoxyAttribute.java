/*
 * Field marker with two boolean switches, both true by default; CLASS retention keeps it out of
 * runtime reflection.
 */
package com.obnolio.uannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 生成EpoxyModel的时候的属性方法
 * 
 * 
 */
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.FIELD })
public @interface EpoxyAttribute {
    boolean setter() default true;

    boolean hash() default true;
}
