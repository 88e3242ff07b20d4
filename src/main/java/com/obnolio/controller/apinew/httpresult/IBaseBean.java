/*
 * Serializable bean that names its IViewProvider class and reports an integer state type.
 */
package com.obnolio.controller.apinew.httpresult;

import com.obnolio.controller.viewprovider.IViewProvider;

import java.io.Serializable;

public interface IBaseBean extends Serializable {
    public Class<? extends IViewProvider> getViewProviderClass();
    
    public int getStateType();
}
