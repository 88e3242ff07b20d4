/*
 * Base for tree nodes that know their parent and child types from the two type arguments of a
 * subclass's generic superclass: index 0 is Parent and index 1 is Son. Both Class objects are
 * resolved on first use and cached in fields. creatSon and creatParent build instances
 * reflectively from the public constructor whose parameter types equal the runtime classes of the
 * arguments, returning null on any failure. The parent link is a plain public field that the
 * accessors read and write without checks.
 */
package com.obnolio.ubaby.generic;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;

public abstract class GenericTree<Parent extends GenericTree,Son extends GenericTree> {
	/**
	 * Cached Class of Son, filled on the first getSonType call.
	 */
	Class<Son> sonType = null;
	
	Class<Parent> parentType = null;
	
	public Parent parent = null;
	
	public Parent getParent(){
		return parent;
	}
	
	public void setParent(Parent parent){
		this.parent = parent;
	}
    /**
     * 泛型实例创建
     * 能够适用用户自定义的构造函数（方法）
     * @param params 传入对象参数列表；（注意：对象类型应该与构造函数定义的类型保持一致）
     * @return 泛型对应的类的实例
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Son creatSon(Object... params) {
    	Son result = null;

        /* 把传入参数的数据类型装入一个Class数组中 */
        Class[] paramClasses = new Class[params.length];
        int length = params.length;
        for(int i = 0; i < length; i++) {
            // Exact runtime classes are matched, so a null argument throws NullPointerException
            // and supertype-declared constructors are not found.
            paramClasses[i] = params[i].getClass();
        }

        Class<Son> clazz = getSonType();

        try {
            Constructor<Son> constructor = clazz.getConstructor(paramClasses);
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

        // Null when no constructor matches or construction fails; the exception is only printed.
        return result;
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Parent creatParent(Object... params) {
    	Parent result = null;

        /* 把传入参数的数据类型装入一个Class数组中 */
        Class[] paramClasses = new Class[params.length];
        int length = params.length;
        for(int i = 0; i < length; i++) {
            // Same matching rule as in creatSon, applied to the parent type.
            paramClasses[i] = params[i].getClass();
        }

        Class<Parent> clazz = getParentType();

        try {
            Constructor<Parent> constructor = clazz.getConstructor(paramClasses);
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

	public Class<Parent> getParentType() {
		if (parentType == null) {
			// Index 0 of the superclass's type arguments is Parent.
			parentType = (Class<Parent>) ((ParameterizedType) getClass()
					.getGenericSuperclass()).getActualTypeArguments()[0];
		}
		return parentType;
	}

    @SuppressWarnings("unchecked")
	public Class<Son> getSonType(){
    	if(sonType == null){
    		// Index 1 of the superclass's type arguments is Son.
    		sonType = ((Class<Son>)((ParameterizedType)getClass()
                    .getGenericSuperclass())
                    .getActualTypeArguments()[1]);
    	}
    	return sonType;
    }
    @SuppressWarnings("unchecked")
    public <T extends GenericTree> Class<T> getSelfType(){
    	// Returns the runtime class, cast without a check to whatever T the caller asks for.
    	return (Class<T>) getClass();
    }
}
