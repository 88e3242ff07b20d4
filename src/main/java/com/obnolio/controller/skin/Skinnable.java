/*
 * Contract for components that apply a skin and can have skinning toggled.
 */
package com.obnolio.controller.skin;

public interface Skinnable {
    
    public boolean isSkinApplied();
    
    public void setSkinnable(boolean skinnable);
    
    public void applySkin();
    
}
