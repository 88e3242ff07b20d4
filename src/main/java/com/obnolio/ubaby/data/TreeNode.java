/*
 * Links a node to its parent and creates parent or child nodes by reflection, taking their classes
 * from the type arguments the concrete subclass gives TreeNode. getParentType and getSonType read
 * the direct generic superclass once and cache the result, and creatParent and creatSon build on
 * them. A subclass must extend TreeNode directly with concrete classes as arguments, or the casts
 * in those getters throw ClassCastException.
 */
package com.obnolio.ubaby.data;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;

public abstract class TreeNode<Parent extends TreeNode, Son extends TreeNode> {

	Class<Son> sonType = null;

	Class<Parent> parentType = null;

	public Parent parent = null;

	public Parent getParent() {
		return parent;
	}

	public void setParent(Parent parent) {
		this.parent = parent;
	}

	@SuppressWarnings("unchecked")
	public Son creatSon(Object... args) {
		// The constructor is matched on each argument's exact runtime class, so parameters
		// declared as a supertype or primitive never match, and a null argument throws
		// NullPointerException.
		Class<?>[] argsType = new Class<?>[args.length];
		int size = args.length;
		for (int i = 0; i < size; i++) {
			argsType[i] = args[i].getClass();
		}
		Class<Son> type = getSonType();
		Son t = null;
		try {
			t = type.getConstructor(argsType).newInstance(args);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Null when any reflective step failed; the exception is only printed.
		return t;
	}

	@SuppressWarnings("unchecked")
	public Parent creatParent(Object... args) {
		Class<?>[] argsType = new Class<?>[args.length];
		int size = args.length;
		for (int i = 0; i < size; i++) {
			argsType[i] = args[i].getClass();
		}
		Class<Parent> type = getParentType();
		Parent t = null;
		try {
			// Same lookup as creatSon, but on the class from type argument 0.
			t = type.getConstructor(argsType).newInstance(args);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return t;
	}

	@SuppressWarnings("unchecked")
	public <T extends TreeNode> Class<T> getSelfType() {
		// Returns the runtime class of this object, not a declared type.
		return (Class<T>) getClass();
	}

	@SuppressWarnings("unchecked")
	public Class<Parent> getParentType() {
		if (parentType == null) {
			parentType = (Class<Parent>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		}
		return parentType;
	}

	@SuppressWarnings("unchecked")
	public Class<Son> getSonType() {
		if (sonType == null) {
			sonType = (Class<Son>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];

		}
		return sonType;
	}
}
