/*
 * Declares just the accessor for the settings key under which a user-set color is stored.
 */
package com.obnolio.libcore.data;

/**
 * 可由用户设置的颜色，按getColorKey()存入设置
 */
public interface PrefColor {
	String getColorKey();
}
