/*
 * Builds instances of an Item subclass T by reflection: the target class comes from
 * Generic.getType, and create picks the public constructor whose parameter types equal the runtime
 * classes of the supplied arguments. The same class also gives the database table name, which is
 * looked up once through Item.getTableName and cached. create returns null instead of throwing
 * when no constructor fits or construction fails, so callers must check for null.
 */
package com.obnolio.ubaby.generic;

import com.obnolio.ubaby.model.Item;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;

public abstract class GenericItemCreator<T extends Item> extends Generic<T>
        implements ICreator<T> {
    String tableName = null;

    /**
     * 泛型实例创建
     * 能够适用用户自定义的构造函数（方法）
     * @param params 传入对象参数列表；（注意：对象类型应该与构造函数定义的类型保持一致）
     * @return 泛型对应的类的实例
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public T create(Object... params) {
        T result = null;

        /* 把传入参数的数据类型装入一个Class数组中 */
        Class[] paramClasses = new Class[params.length];
        int length = params.length;
        for(int i = 0; i < length; i++) {
            // Uses exact runtime classes, so a null argument throws NullPointerException, and a
            // HashMap argument will not match a constructor declared to take Map or Object.
            paramClasses[i] = params[i].getClass();
        }

        Class<T> clazz = getType();

        try {
            Constructor<T> constructor = clazz.getConstructor(paramClasses);
            result = constructor.newInstance(params);
        } catch(SecurityException e) {
            e.printStackTrace();
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch(InstantiationException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取表名
     */
    public String getTableName() {
        if(tableName == null) {
            tableName = Item.getTableName(getType());
        }

        return tableName;
    }

    @Override
    public String toString() {
        // Reads the type argument directly instead of through the cached type, and prints it as
        // its Type string.
        return ((ParameterizedType)getClass().getGenericSuperclass())
                .getActualTypeArguments()[0].toString();
    }

    /**
     * 判断泛型类型是否为具体的子类（而不是Item本身）
     * @return 泛型类型不是Item时返回true
     */
    public boolean isInitSafe() {
        // False when a subclass was declared with Item itself as T.
        return getType() != Item.class;
    }

}
