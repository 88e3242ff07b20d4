/*
 * Tags types with required route strings and optional name lists for each primitive type, kept in
 * class files only.
 */
package com.obnolio.uannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来对页面进行路由处理
 * 
 */
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE })
public @interface Router {
	/**
	 * 对应的路由.
	 */
	String[] value();

	/**
	 * 需要传递的参数
	 */
	String[] transfer() default "";

	/**
	 * int型参数
	 */
	String[] intExtra() default "";

	/**
	 * long型参数
	 */
	String[] longExtra() default "";

	/**
	 * boolean型参数
	 */
	String[] boolExtra() default "";

	// Each extra list defaults to a one-element array holding an empty string, not an empty array.
	String[] byteExtra() default "";

	String[] doubleExtra() default "";

	String[] charExtra() default "";

	String[] shortExtra() default "";

	String[] floatExtra() default "";

}
