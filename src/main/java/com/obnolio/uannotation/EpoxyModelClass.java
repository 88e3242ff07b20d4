package com.obnolio.uannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记用于生成EpoxyModel的类
 * 
 * 
 */
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE })
public @interface EpoxyModelClass {
}
