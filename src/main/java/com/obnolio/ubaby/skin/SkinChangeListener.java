/*
 * Callback through which SkinManager hands each listener the path of a new skin.
 */
package com.obnolio.ubaby.skin;

/**
 * 
 * 换肤接口
 *
 */
public interface SkinChangeListener {
    
    public void onSkinChanged(String path);
}
