package com.obnolio.ubaby.views.tabs.shopping.adapters;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

/**
 * 视频列表中的一项，getStateType 决定由哪个 delegate 绘制。
 */
public interface BaseListVideoBean extends ViewStateProvider {
}
