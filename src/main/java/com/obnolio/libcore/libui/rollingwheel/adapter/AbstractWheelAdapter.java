/*
 * Base class for wheel adapters that keeps the list of data-set observers. The list is created on
 * the first register call. The two notify methods call every registered observer in the order they
 * registered. If nothing has registered, unregister and both notify methods do nothing. Subclasses
 * supply the items; the base class gives no empty-item view.
 */
package com.obnolio.libcore.libui.rollingwheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮适配器基类，管理数据观察者
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

	/**
	 * Stays null until the first registerDataSetObserver call; a duplicate register adds the
	 * observer twice, so it is notified twice.
	 */
	private List<DataSetObserver> datasetObservers;

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Default: no filler view for the empty slots beyond the real items.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/**
	 * 数据变化，通知滚轮刷新
	 */
	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onChanged();
			}
		}
	}

	/**
	 * Tells observers the data is no longer valid (onInvalidated), as opposed to merely changed.
	 */
	protected void notifyDataInvalidatedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onInvalidated();
			}
		}
	}
}
