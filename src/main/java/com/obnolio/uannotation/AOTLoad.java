/*
 * Tags methods with a required router string and an optional desc; CLASS retention keeps it out of
 * runtime reflection.
 */
package com.obnolio.uannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面路由跳转.注解在方法上
 * 
 */
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.METHOD })
public @interface AOTLoad {
    /**
     * 对应的路由.
     */
    String router();

    String desc() default "";
}
