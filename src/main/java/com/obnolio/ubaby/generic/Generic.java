/*
 * Resolves the Class of the type argument T that a concrete subclass declares, by reading its
 * generic superclass reflectively, and caches it in a field for later calls.
 */
package com.obnolio.ubaby.generic;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

abstract class Generic<T> {
    /**
     * 泛型类，用以方便引用Class<T> type
     */
    Class<T> type = null;

    /**
     * 1.结果会被缓存，只在第一次调用时通过反射获取;
     * 2.这个东西不能用于继承了Generic类的子类中存在子类的情况。
     * @return type (T.class)
     */
    @SuppressWarnings("unchecked")
    public Class<T> getType() {
        // Null means not resolved yet; nothing here is synchronized, so concurrent first calls may
        // each resolve it, always to the same Class.
        if(type == null) {
            /*
             * getGenericSuperclass()获得带有泛型的父类
             * Type是 Java 编程语言中所有类型的公共高级接口。它们包括原始类型、参数化类型、数组类型、类型变量和基本类型。 
             */
            Type superClass = getClass().getGenericSuperclass();

            /*
             * ParameterizedType参数化类型，即泛型
             * getActualTypeArguments获取参数化类型的数组，
             * 泛型可能有多个，这里只需要第一个
             */
            type = ((Class<T>)((ParameterizedType)superClass)
                    .getActualTypeArguments()[0]);
        }

        return type;
    }
}
