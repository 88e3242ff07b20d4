/*
 * Declares hooks for entering and leaving the switch layout's active state.
 */
package com.obnolio.libcore.libui.switchlayout;

/**
 * SwitchLayout活跃状态接口.
 *
 */
public interface SwichLayoutInterFace {

    void setEnterSwichLayout();

    void setExitSwichLayout();

}
