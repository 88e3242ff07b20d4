/*
 * Renders a mixed list by handing each row to an ItemProvider chosen from that row's data. The
 * constructor copies the provider classes and pads providers with nulls, so both lists share
 * indexes. An item's view type is that index, and getView uses getProvider to create the matching
 * provider on first use and reuse it afterwards.
 */
package com.obnolio.dayima.v2.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 多种条目的列表适配器：每条数据由它指定的视图提供者绘制，
 * 视图类型即提供者在 providerClasses 中的位置
 */
public class TopicListAdapter extends BaseAdapter {

	private List<?> items;
	/**
	 * Order matters: index 0 is the fallback provider for items that name no listed class.
	 */
	private List<Class<?>> providerClasses = new ArrayList<Class<?>>();
	private List<ItemProvider> providers = new ArrayList<ItemProvider>();
	private LayoutInflater inflater;

	public TopicListAdapter(Context context, List<?> items, List<? extends Class<? extends ItemProvider>> providerClasses) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		for (Class<? extends ItemProvider> c : providerClasses) {
			this.providerClasses.add(c);
			// This null placeholder gives providers.set in getProvider a slot at every index.
			this.providers.add(null);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Reports at least one view type even when no provider classes were given.
		return Math.max(1, providerClasses.size());
	}

	/**
	 * 数据没有指定提供者，或指定的不在列表中时，使用第一个提供者
	 */
	@Override
	public int getItemViewType(int position) {
		Object item = items.get(position);
		Class<?> c = null;
		// ViewStateProvider is checked first, so an item implementing both interfaces uses its
		// ViewStateProvider class.
		if (item instanceof ViewStateProvider) {
			c = ((ViewStateProvider) item).getViewProviderClass();
		} else if (item instanceof IBaseBean) {
			c = ((IBaseBean) item).getViewProviderClass();
		}
		// indexOf compares Class objects, so only the exact class matches; a subclass of a listed
		// provider gives -1 and falls back to type 0.
		int type = c == null ? -1 : providerClasses.indexOf(c);
		return type < 0 ? 0 : type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getProvider(getItemViewType(position)).getView(convertView, inflater, position, items.get(position));
	}

	private ItemProvider getProvider(int type) {
		ItemProvider provider = providers.get(type);
		if (provider == null) {
			try {
				// The provider class needs an accessible no-argument constructor; failures surface
				// as IllegalStateException.
				provider = (ItemProvider) providerClasses.get(type).newInstance();
			} catch (InstantiationException e) {
				throw new IllegalStateException(e);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			providers.set(type, provider);
		}
		return provider;
	}
}
