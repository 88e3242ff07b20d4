/*
 * Drives a RecyclerView whose rows are drawn by ItemProvider classes: each data item names its
 * provider class, and that class's getViewType becomes the row type. getItemViewType registers the
 * class in viewProviders the first time a type is seen, onCreateViewHolder then instantiates it to
 * build the row view, and onBindViewHolder instantiates it again to fill that view with the item.
 * While hasMore is set, a footer row after the data shows the load-state text picked by setState;
 * in empty mode the whole list is one row showing emptyMessage.
 */
package com.obnolio.ubaby.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.userself.TopicClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewProviderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
	private List<Class<? extends ItemProvider>> viewProviderClasses = new ArrayList<Class<? extends ItemProvider>>();
	private LayoutInflater inflater;

	private final int footerType = -2;
	private final int emptyType = -1;

	// 列表状态
	public int state = 0;
	// 是否还有更多
	public boolean hasMore = true;

	// 是否可以显示空界面模式
	public boolean emptyMode = false;
	// 空界面显示的内容
	public String emptyMessage = "暂无数据";

	/**
	 * Filled lazily by getItemViewType, so a type must be asked for before onCreateViewHolder can
	 * build its view; RecyclerView asks in that order.
	 */
	public HashMap<Integer, Class<? extends ItemProvider>> viewProviders = new HashMap<Integer, Class<? extends ItemProvider>>();

	// 0空闲,1没有更多,2出错,3预留,4加载中
	public final int stateIdle = 0;
	public final int stateEnd = 1;
	public final int stateError = 2;
	public final int stateSpare = 3;
	public final int stateLoading = 4;

	private TopicClickListener clickListener;

	// 各状态对应的提示文字
	public HashMap<Integer, String> stateMessages = new HashMap<Integer, String>();

	/**
	 * 
	 * @param viewProviderClasses
	 *            ViewProvider的列表
	 * @param context
	 * @param items
	 *            数据源
	 * @param clickListener
	 *            点击事件监听器
	 */
	public ViewProviderRecyclerAdapter(List<Class<? extends ItemProvider>> viewProviderClasses, Context context, List<ViewStateProvider> items, TopicClickListener clickListener) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.viewProviderClasses = viewProviderClasses;
		this.items = items;
		this.clickListener = clickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		if (!emptyMode) {
			if (viewType != footerType) {
				if (viewProviders.containsKey(viewType)) {
					Class<? extends ItemProvider> itemProvider = viewProviders.get(viewType);
					try {
						// Called with no view, position 0 and no data, so the provider returns a
						// row view that binding fills later.
						view = itemProvider.newInstance().getView(null, inflater, 0, null);

						return new ItemViewHolder(view);
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			} else if (viewType == footerType) {
				view = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.recycle_view_footview, null);
				view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
				return new FooterViewHolder(view);
			}
			return null;

		} else {
			// Empty mode ignores viewType and always builds the empty layout, sized to fill the
			// list.
			view = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.lib_core_ui_list_empty_layout, null);
			view.setVisibility(View.VISIBLE);
			view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
			return new EmptyViewHolder(view);
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (!emptyMode) {
			// A position equal to the item count is the footer, which exists only while hasMore is
			// set.
			if (position == items.size()) {
				// 最后一项尾部 读取更多的状态
				if (stateMessages.size() == 0)
					((FooterViewHolder) holder).moreText.setText("");
				else
					((FooterViewHolder) holder).moreText.setText(stateMessages.get(state));
			} else if (position < items.size()) {
				ViewStateProvider datainfo = items.get(position);
				int type = 0;
				try {
					// If the provider cannot be instantiated, the type stays 0, matching the
					// fallback in getItemViewType.
					type = ((ItemProvider) datainfo.getViewProviderClass().newInstance()).getViewType();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						clickListener.onItemClick(position);
					}
				});
				if (viewProviders.containsKey(type)) {
					Class<? extends ItemProvider> itemProvider = viewProviders.get(type);
					ItemProvider provider;
					try {
						provider = itemProvider.newInstance();
						if (provider != null)
							provider.getView(((ItemViewHolder) holder).itemView, inflater, position, datainfo);
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}

				}
			}
		} else {
			((EmptyViewHolder) holder).emptyText.setText(emptyMessage);
		}
	}

	@Override
	public int getItemCount() {
		// Example: 5 items with hasMore true give 6 rows, the last being the footer; with hasMore
		// false there are 5; in empty mode there is always 1.
		return emptyMode ? 1 : items != null ? hasMore ? items.size() + 1 : items.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		int type = footerType;
		if (!emptyMode) {
			if (position < items.size()) {
				// 数据项
				Class<? extends ItemProvider> itemProvider = items.get(position).getViewProviderClass();
				try {
					type = itemProvider.newInstance().getViewType();
				} catch (InstantiationException e) {
					e.printStackTrace();
					type = 0;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					type = 0;
				}
				// The first class seen for a type wins, so a later item whose provider reports the
				// same type is drawn by that first class.
				if (!viewProviders.containsKey(type))
					viewProviders.put(type, itemProvider);
			} else if (position == items.size()) {
				// 尾部 读取更多的状态
				type = footerType;
			}
			return type;
		} else {
			return emptyType;
		}

	}

	// 底部显示加载状态的viewholder
	class FooterViewHolder extends RecyclerView.ViewHolder {
		TextView moreText;

		public FooterViewHolder(View view) {
			super(view);
			this.moreText = (TextView) view.findViewById(R.id.tv_more);
		}
	}

	// 数据项的 viewholder
	class ItemViewHolder extends RecyclerView.ViewHolder {
		public ItemViewHolder(View view) {
			super(view);

		}
	}

	// 空界面
	class EmptyViewHolder extends RecyclerView.ViewHolder {
		TextView emptyText = null;

		public EmptyViewHolder(View view) {
			super(view);
			view.findViewById(R.id.forum_no_result).setBackgroundResource(R.drawable.forum_no_result);
			emptyText = (TextView) view.findViewById(R.id.forum_no_result_txt);
			emptyText.setTextColor(ApplicationManager.getContext().getResources().getColor(R.color.gray_3));
		}
	}

	/**
	 * 设置列表是否包含更多
	 * 
	 * @param hasMore
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setState(int state) {
		// Messages are added on the first call only, and stateSpare gets none.
		if (stateMessages.size() == 0) {
			stateMessages.put(stateIdle, "");
			stateMessages.put(stateLoading, "正在加载中... ...");
			stateMessages.put(stateEnd, "已经是最后一页了");
			stateMessages.put(stateError, "访问错误");
		}
		this.state = state;
	}

	/**
	 * 是否启用空界面模式
	 * 
	 * @param emptyMode
	 * @param emptyTxt
	 */
	public void setEmptyModeWithText(boolean emptyMode,String emptyTxt) {
		// emptyMessage keeps its previous text when emptyTxt is null or empty.
		this.emptyMode = emptyMode;
		if(!TextUtils.isEmpty(emptyTxt)){
			this.emptyMessage = emptyTxt;
		}
	}

	public void setEmptyMode(boolean emptyMode) {
		// Only the flag is set here; the row count and types change when the list is next
		// refreshed.
		this.emptyMode = emptyMode;
	}
}
